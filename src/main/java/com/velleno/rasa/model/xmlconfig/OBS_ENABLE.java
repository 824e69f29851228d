/*
 * Wraps a single EnableStatus string, which starts empty rather than null.
 */
package com.velleno.rasa.model.xmlconfig;

public class OBS_ENABLE {
	public String EnableStatus="";
}
