/*
 * Holds a ready-built request line for the device's disk information.
 */
package com.velleno.rasa.cmd;

public class CmdConst {
    public static final String GET_DISK = "GET /Disk";
}
