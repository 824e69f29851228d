/*
 * Requests device and light capabilities, either for the whole device or for one channel. The
 * channel forms append "/<channel>" to the path and pass channelId to cmd902; the plain forms send
 * the bare path with channel 1.
 */
package com.velleno.rasa.cmd;

public class CmdSystem {
    public static final String DEVICE_CAP = "/DeviceCap";
    public static final String CMD_DEVICE_CAP = "/System/DeviceCap";
    public static final String CMD_LIGHT_CAP_XML = "Channel";
    public static final String CMD_LIGHT_CAP = "/System/LightCap";

    public static void getDeviceCap(String uid, String event) {
        String cmd = new Cmd(CMD_DEVICE_CAP).get().build();
        CmdUtils.cmd902(uid, cmd, event, 1);
    }

    public static void getDeviceCap(String uid, int channelId, String event) {
        // Channel 4 gives "GET /System/DeviceCap/4".
        String cmd = new Cmd(CMD_DEVICE_CAP).get().channelEnd(channelId).build();
        CmdUtils.cmd902(uid, cmd, event, channelId);
    }

    public static void getLightCap(String uid, String event) {
        String cmd = new Cmd(CMD_LIGHT_CAP).get().build();
        CmdUtils.cmd902(uid, cmd, event, 1);
    }

    public static void getLightCap(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_LIGHT_CAP).get().channelEnd(channelId).build();
        CmdUtils.cmd902(uid, cmd, event, channelId);
    }
}
