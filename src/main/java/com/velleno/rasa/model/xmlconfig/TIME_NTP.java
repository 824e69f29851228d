package com.velleno.rasa.model.xmlconfig;

/**
 * NTP settings. Enable is "true"/"false", TimeZone e.g. "CST-08:00:00", TimeSyncInterval a
 * number of minutes as text. Every field starts empty.
 */
public class TIME_NTP {
    public String Enable = "";
    public String ServerName = "";
    public String TimeZone = "";
    public String TimeSyncInterval = "";
}
