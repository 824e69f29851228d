/*
 * Holds 4G card details as strings: IMSI, IMEI, ACT, operator, band and ICCID.
 */
package com.velleno.rasa.model.xmlconfig;

public class INFO_4GCARD {
    public String IMSI = "";
    public String IMEI = "";
    public String ACT = "";
    public String Operator = "";
    public String Band = "";
    public String ICCID = "";
}
