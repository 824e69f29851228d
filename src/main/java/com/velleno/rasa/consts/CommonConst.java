/*
 * Holds disk status strings as constants, so each is referenced by name rather than retyped.
 */
package com.velleno.rasa.consts;

public class CommonConst {
    /**
     * 设备当前状态
     */
    public static final String DISK_STATUS_ERROR = "diskerror";
    public static final String DISK_STATUS_READING = "reading";
    public static final String DISK_STATUS_WRITTING = "writting";
    public static final String DISK_STATUS_IDLE = "idle";
    public static final String DISK_STATUS_READONLY = "readonly";
    public static final String DISK_STATUS_READWRITE = "readwrite";
    public static final String DISK_STATUS_NO_SD = "nodisk";

    /**
     * The last four values name disk exceptions; three of them pair a failure with a needed step:
     * reboot, format or disk change.
     */
    public static final String DISK_STATUS_EXCE = "diskexception";
    public static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";
    public static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";
    public static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";
}
