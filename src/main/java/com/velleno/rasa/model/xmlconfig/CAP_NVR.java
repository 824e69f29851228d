/*
 * Holds one NVR capability, sub history stream support, as a string.
 */
package com.velleno.rasa.model.xmlconfig;

public class CAP_NVR {
    public String SubHistoryStreamSupport = "";
}
