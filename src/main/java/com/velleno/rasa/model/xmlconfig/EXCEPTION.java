/*
 * Alert settings for four exception events (HDD error, illegal access, broken line and HDD full),
 * each with beep, notify and mail flags held as strings that default to "false".
 */
package com.velleno.rasa.model.xmlconfig;

public class EXCEPTION {
    public String HddError_BeepAlert = "false";
    public String HddError_Notify = "false";
    public String HddError_Mail = "false";
    public String IilegalAccess_BeepAlert = "false";
    public String IilegalAccess_Notify = "false";
    public String IilegalAccess_Mail = "false";
    public String Brokenline_BeepAlert = "false";
    public String Brokenline_Notify = "false";
    public String Brokenline_Mail = "false";
    public String HddFull_BeepAlert = "false";
    public String HddFull_Notify = "false";
    public String HddFull_Mail = "false";
}
