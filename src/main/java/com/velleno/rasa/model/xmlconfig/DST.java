/*
 * Daylight saving settings as strings: enable, mode, time difference, and start and stop values
 * for both the date mode and the week mode.
 */
package com.velleno.rasa.model.xmlconfig;

public class DST {
    public String Enable = "";
    public String Mode = "";
    public String TimeDifference = "";
    public String DateModeStart = "";
    public String DateModeStop = "";
    public String WeekModeStart = "";
    public String WeekModeStop = "";
}
