package com.velleno.rasa.model.xmlconfig;

/**
 * Result of an upgrade (root UpgradeStatus). Status "0" means success. Every field starts empty.
 */
public class UPDATE_RESULT {
    public String Status = "";
    public String Passport = "";
    public String FirmwareName = "";
}
