/*
 * Serializable alarm audio settings as strings; Enable starts as "false", the rest empty.
 */
package com.velleno.rasa.model.xmlconfig;

import java.io.Serializable;

public class ALARM_AUDIO implements Serializable {
    public String Enable = "false";
    public String Type = "";
    public String Delay = "";
    public String Volume = "";
}
