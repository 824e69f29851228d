/*
 * Pairs a result code, defaulting to -1, with a device ID string.
 */
package com.velleno.rasa.model.obsreturn;

public class OBS_DEVICEID {
    public int code = -1;
    public String deviceId = "";
}
