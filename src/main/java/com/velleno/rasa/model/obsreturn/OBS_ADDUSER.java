/*
 * Holds an add-user result: a code defaulting to -1 and a data string.
 */
package com.velleno.rasa.model.obsreturn;

public class OBS_ADDUSER {
    public int code = -1;
    public String data = "";
}
