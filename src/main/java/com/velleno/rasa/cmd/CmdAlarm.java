/*
 * Sends get and put requests for a channel's PolygonConfig and PolygonSchedule to a device through
 * CmdUtils.cmd902, passing the event string on unchanged. The two config calls also log the
 * request they build.
 */
package com.velleno.rasa.cmd;

import com.velleno.rasa.utils.LogUtils;

public class CmdAlarm {
    //Polygon Config
    public static final String CMD_POLYGON_CONFIG
            = "/Alarm/%1$d/PolygonConfig";
    public static final String CMD_POLYGON_SCHEDULE
            = "/Alarm/%1$d/PolygonSchedule";

    public static void getPolygonConfig(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_POLYGON_CONFIG).get().channel(channelId).build();
        LogUtils.e("dev_", "cmd: " + cmd);
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void putPolygonConfig(String uid, int channelId, String params, String event) {
        // For channel 2 this builds "PUT /Alarm/2/PolygonConfig", then "\r\n\r\n", then the params
        // body; the get form for the same channel stops after the path.
        String cmd = new Cmd(CMD_POLYGON_CONFIG).put().channel(channelId).params(params).build();
        LogUtils.e("dev_", "cmd: " + cmd);
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void getPolygonSchedule(String uid, int channelId, String event) {
        String cmd = new Cmd(CMD_POLYGON_SCHEDULE).get().channel(channelId).build();
        CmdUtils.cmd902(uid, cmd, event);
    }

    public static void putPolygonSchedule(String uid, int channelId, String params, String event) {
        String cmd = new Cmd(CMD_POLYGON_SCHEDULE).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(uid, cmd, event);
    }
}
