/*
 * Holds one recording segment's channel, type and times as strings.
 */
package com.velleno.rasa.model;

public class RECORD_DAY {

    public String Channel = "";
    public String RecordType = "";
    public String StartTime = "";
    public String EndTime = "";
}
