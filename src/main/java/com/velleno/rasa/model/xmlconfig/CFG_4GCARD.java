/*
 * Holds the 4G card signal value as a string.
 */
package com.velleno.rasa.model.xmlconfig;

public class CFG_4GCARD {
    public String SignalVal = "";
}
