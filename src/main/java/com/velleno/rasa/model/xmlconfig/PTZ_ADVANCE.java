/*
 * Holds the cruise and watch settings. Each has an enable string that starts as "false", plus
 * begin and end preset number strings.
 */
package com.velleno.rasa.model.xmlconfig;

public class PTZ_ADVANCE {
	public String CruiseEnable = "false";
	public String BeginPresetNumForCruise = "";
	public String EndPresetNumForCruise = "";
	
	public String WatchEnable = "false";
	public String BeginPresetNumForWatch = "";
	public String EndPresetNumForWatch = "";
}
