package com.velleno.rasa.model.xmlconfig;

/**
 * Firmware download progress. Status "1" downloading, "2" done, "3" failed; sizes are byte
 * counts as text. Every field starts empty.
 */
public class UPDATE_STATUS {
    public String Status = "";
    public String TotalSize = "";
    public String SentSize = "";
    public String Passport = "";
}
