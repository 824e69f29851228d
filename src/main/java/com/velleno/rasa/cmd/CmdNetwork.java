/*
 * Requests the device's P2PV2 network settings and logs the request.
 */
package com.velleno.rasa.cmd;

import com.velleno.rasa.utils.LogUtils;

public class CmdNetwork {
    public static final String CMD_P2PV2 = "/Network/P2PV2";

    public static void getUUID(String uid, int channelId, String event) {
        // The path has no %1$d, so channel(channelId) leaves it unchanged.
        String cmd = new Cmd(CMD_P2PV2).get().channel(channelId).build();
        LogUtils.e("dev_", "cmd: " + cmd);
        CmdUtils.cmd902(uid, cmd, event);
    }
}
