/*
 * Gson model for one channel's polygon detection region: its vertices, which detections use it,
 * and the actions triggered when it fires. Each @SerializedName fixes the wire key, so a Java
 * field can be renamed only if its annotation keeps the same key. A key missing from the input
 * leaves the field at its Java default: 0, false or null. Nested static classes mirror the nesting
 * of the source objects one-to-one.
 */
package com.velleno.rasa.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PolygonConfig {

    @SerializedName("ChannelID")
    public int ChannelID;
    @SerializedName("Direction")
    public String Direction;
    @SerializedName("PolygonLineNum")
    public int PolygonLineNum;
    /**
     * Each entry is one vertex with integer PosX and PosY. The list is null if the key is absent.
     */
    @SerializedName("Point")
    public List<PointBean> Point;
    /**
     * Three independent booleans choose which detection kinds use this polygon; any mix may be
     * true at once.
     */
    @SerializedName("PolygonUseful")
    public PolygonUsefulBean PolygonUseful;

    @SerializedName("Trigger")
    public TriggerBean Trigger;

    public static class PointBean {
        @SerializedName("PosX")
        public int PosX;
        @SerializedName("PosY")
        public int PosY;
    }

    public static class PolygonUsefulBean {
        @SerializedName("UseForFaceDetect")
        public boolean UseForFaceDetect;
        @SerializedName("UseForMotionDetect")
        public boolean UseForMotionDetect;
        @SerializedName("UseForPeopleDetect")
        public boolean UseForPeopleDetect;
    }

    /**
     * Every action has its own Enable flag. AlarmOut, Record and Snapshot also carry a mask kept
     * as a raw string, not parsed here.
     */
    public static class TriggerBean {
        @SerializedName("AlarmOut")
        public AlarmOutBean AlarmOut;
        @SerializedName("BeepAlert")
        public BeepAlertBean BeepAlert;
        @SerializedName("Ftp")
        public FtpBean Ftp;
        @SerializedName("FullScreen")
        public FullScreenBean FullScreen;
        @SerializedName("Mail")
        public MailBean Mail;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean NotifyAMS;
        @SerializedName("PTZ")
        public PTZBean PTZ;
        @SerializedName("Push")
        public PushBean Push;
        @SerializedName("Record")
        public RecordBean Record;
        @SerializedName("Snapshot")
        public SnapshotBean Snapshot;

        public static class AlarmOutBean {
            @SerializedName("AlarmOutMask")
            public String AlarmOutMask;
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class BeepAlertBean {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FtpBean {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FullScreenBean {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class MailBean {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class NotifyAMSBean {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class PTZBean {
            @SerializedName("Enable")
            public boolean Enable;
            /**
             * The actions sit inside a wrapper object, not in a direct array under this key.
             */
            @SerializedName("PTZActionList")
            public PTZActionListBean PTZActionList;

            public static class PTZActionBean {
                @SerializedName("ActionName")
                public String ActionName;
                @SerializedName("ActionNum")
                public int ActionNum;
                /**
                 * A String here, unlike the int ChannelID of the enclosing config.
                 */
                @SerializedName("ChannelID")
                public String ChannelID;
            }

            public static class PTZActionListBean {
                public List<PTZActionBean> ptzActionList;
            }
        }

        public static class PushBean {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class RecordBean {
            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("RecordMask")
            public String RecordMask;
        }

        public static class SnapshotBean {
            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("SnapshotMask")
            public String SnapshotMask;
        }
    }
}
