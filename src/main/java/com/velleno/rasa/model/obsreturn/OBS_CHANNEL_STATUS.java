/*
 * Holds a channel status result; the three int fields start at -1 and the strings start empty.
 */
package com.velleno.rasa.model.obsreturn;

public class OBS_CHANNEL_STATUS {
    public int code = -1;
    public String data = "";
    public int orderId = -1;
    public int cycleTime = -1;
    public String videoType = "";
}
