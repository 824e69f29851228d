/*
 * Holds a device ID string, empty by default.
 */
package com.velleno.rasa.model.xmlconfig;

public class DEV_OBS_ID {
    public String DeviceID = "";
}
