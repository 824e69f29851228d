/*
 * Holds the cruise and watch enable values as strings, both starting empty.
 */
package com.velleno.rasa.model.xmlconfig;

public class PTZADVANCE {
	public String CruiseEnable = "";
	public String WatchEnable = "";
}
