/*
 * Holds one alarm output state as a string, defaulting to "0".
 */
package com.velleno.rasa.model.xmlconfig;

public class ALARM_OUT_STATE {
    public String State = "0";
}
