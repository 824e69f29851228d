/*
 * Per-channel capability flags keyed by a ChannelID string; every boolean starts false, so a
 * capability reads as absent until it is set, including the five graded levels from Highest to
 * Lowest.
 */
package com.velleno.rasa.model.xmlconfig;

public class CAP_ALARM {
    public String ChannelID = "";
    public boolean ColorNight = false;
    public boolean IntelligentNight = false;
    public boolean PTZ_Advance_Cruise = false;
    public boolean PTZ_Advance_Watch = false;
    public boolean Highest = false;
    public boolean High = false;
    public boolean Middle = false;
    public boolean Low = false;
    public boolean Lowest = false;
    public boolean fastPlayback = false;
    public boolean AudioAlarm = false;
    public boolean AlarmOutCount = false;
}
