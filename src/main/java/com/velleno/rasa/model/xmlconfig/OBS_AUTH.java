/*
 * Groups an endpoint, a bucket and two key strings, each starting empty.
 */
package com.velleno.rasa.model.xmlconfig;

public class OBS_AUTH {
	public String endpoint = "";
	public String bucket = "";
	public String accesskey = "";
	public String secretkey = "";
}
