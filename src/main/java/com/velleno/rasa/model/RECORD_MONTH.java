/*
 * Holds one month's recording information as a single raw string.
 */
package com.velleno.rasa.model;

public class RECORD_MONTH {

    public String RecordInfo = "";
}
