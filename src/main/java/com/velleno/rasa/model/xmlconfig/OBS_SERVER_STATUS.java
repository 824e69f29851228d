/*
 * Reports a server name, start and end time strings, and a status flag that starts false.
 */
package com.velleno.rasa.model.xmlconfig;

public class OBS_SERVER_STATUS {
	public String  serverName = "";
	public String  startTime = "";
	public String  endTime = "";
	public boolean status = false;
}
