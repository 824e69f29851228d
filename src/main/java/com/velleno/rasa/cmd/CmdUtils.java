/*
 * Hands built request strings to the DevicesManage singleton, with or without a channel number.
 */
package com.velleno.rasa.cmd;

import com.welteren.gcd10000.core.global.DevicesManage;

public class CmdUtils {

    public static void cmd902(String deviceUid, String cmd, String devEvent) {
        cmd902(deviceUid, cmd, "", devEvent);
    }

    /**
     * Takes channelId as its third argument, a String, while the int overload takes it fourth;
     * swapping the argument order selects the other overload.
     */
    public static void cmd902(String uid, String cmd, String channelId, String devEvent) {
        DevicesManage.getInstance().cmd902(uid, cmd, devEvent);
    }

    /**
     * Only this overload hands a channel on to DevicesManage.
     */
    public static void cmd902(String uid, String cmd, String devEvent, int channelId) {
        DevicesManage.getInstance().cmd902(uid, cmd, devEvent, channelId);
    }
}
