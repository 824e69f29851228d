/*
 * Holds two string fields, SCode and SCodeValid, both starting empty.
 */
package com.velleno.rasa.model;

public class BindConfig {
    public String SCode = "";
    public String SCodeValid = "";
}
