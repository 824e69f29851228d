package com.velleno.rasa.model.xmlconfig;

/**
 * Device clock (GET/PUT /System/Time). SystemTime is the device's text, e.g. "20240105T081500";
 * DateTimeFormat e.g. "YYYYMMDDWhhmmss". Every field starts empty.
 */
public class TIME {
    public String DateTimeFormat = "";
    public String TimeFormat = "";
    public String SystemTime = "";
}
