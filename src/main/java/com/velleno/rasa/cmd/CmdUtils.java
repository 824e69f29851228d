package com.velleno.rasa.cmd;

import com.welteren.gcd10000.core.global.DevicesManage;

/**
 * Thin wrappers that forward built requests to DevicesManage.
 */
public class CmdUtils {

    public static void cmd902(String deviceUid, String cmd, String channelId) {
        cmd902(deviceUid, cmd, "", channelId);
    }

    public static void cmd902(String uid, String cmd, String channelId, String devEvent) {
        DevicesManage.getInstance().cmd902(uid, cmd, devEvent);
    }

    /**
     * Only this overload hands channelId and the int tag on to DevicesManage.
     */
    public static void cmd902(String uid, String cmd, String channelId, int tag) {
        DevicesManage.getInstance().cmd902(uid, cmd, channelId, tag);
    }
}
