/*
 * Gets and puts three per-channel picture settings on a device: Motion, PeopleDetect and
 * Motion/RegionsV2. Each method builds its request with Cmd, writing channelId into the path's
 * %1$d slot. It then sends the request through the three-argument cmd902, so DevicesManage
 * receives no channel number.
 */
package com.velleno.rasa.cmd;

public class CmdPictures {
    //MOTION
    public static final String CMD_MOTION = "/Pictures/%1$d/Motion";
    public static final String CMD_PEOPLE_DETECT = "/Pictures/%1$d/PeopleDetect";
    public static final String CMD_MOTION_REGIONS_V2 = "/Pictures/%1$d/Motion/RegionsV2";

    public static void getMotion(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_MOTION).get().channel(channelId).build();
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void putMotion(String uid, int channelId, String params, String event) {
        // A put puts params after a blank line: channel 0 gives "PUT /Pictures/0/Motion", then
        // "\r\n\r\n", then params.
        String cmd = new Cmd(CMD_MOTION).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void getPeopleDetect(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_PEOPLE_DETECT).get().channel(channelId).build();
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void putPeopleDetect(String uid, int channelId, String params, String event) {
        String cmd = new Cmd(CMD_PEOPLE_DETECT).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(uid, cmd, event);
    }

    /**
     * Channel 3 yields "GET /Pictures/3/Motion/RegionsV2".
     */
    public static void getMotionRegionsV2(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_MOTION_REGIONS_V2).get().channel(channelId).build();
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void putMotionRegionsV2(String uid, int channelId, String params, String event) {
        String cmd = new Cmd(CMD_MOTION_REGIONS_V2).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(uid, cmd, event);
    }
}
