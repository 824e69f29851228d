/*
 * Holds network status, storage status and error code as strings, each empty by default.
 */
package com.velleno.rasa.model.obsreturn;

public class OBS_STATUS {
    public String NetworkStatus = "";
    public String StorageStatus = "";
    public String ErrorCode = "";
}
