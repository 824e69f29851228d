/*
 * Holds maintenance settings as strings and a flag; WeekDayMask starts as seven zero characters.
 */
package com.velleno.rasa.model;

public class AutoMaintenance {
    public boolean enable = false;
    public String Mode = "";
    public String WeekDayMask = "0000000";
    public String MaintemanceTime = "";
}
