/*
 * Gets and puts a channel's IrCutFilter setting on a device.
 */
package com.velleno.rasa.cmd;

public class CmdImages {
    public static final String CMD_IRCUT = "/Images/%1$d/IrCutFilter";

    public static void getIrcutFilter(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_IRCUT).get().channel(channelId).build();
        // Only the get passes channelId on, through the int overload of cmd902.
        CmdUtils.cmd902(uid, cmd, event, channelId);
    }

    public static void putIrcutFilter(String uid, int channelId, String params, String event) {
        String cmd = new Cmd(CMD_IRCUT).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(uid, cmd, event);
    }
}
