/*
 * Keeps every PTZ setting as a string. Enable starts as "false" and the rest start empty. The
 * fields prefixed PTZProtocolList_ and PTZWatch_ group the protocol list and watch settings.
 */
package com.velleno.rasa.model.xmlconfig;

public class PTZCFG {
	public String Enable = "false";
	public String Address = "";
	public String Bitrate = "";
	public String Protocol = "";
	public String Speed = "";
	public String PTZProtocolList_ProtocolCount = "";
	public String PTZProtocolList_ProtocolName = "";
	public String PTZWatch_Enable = "";
	public String PTZWatch_WatchMode = "";
	public String PTZWatch_PTZActionType = "";
	public String PTZWatch_PTZActionID = "";
}
