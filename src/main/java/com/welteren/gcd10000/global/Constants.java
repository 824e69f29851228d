/*
 * Holds compile-time constant values that the rest of the app shares: three integer device-state
 * codes and a long set of action strings. Every action string is built by concatenating
 * PACKAGE_NAME with a suffix. Because each is a constant expression, the values are fixed at
 * compile time. They can also serve as case labels in a switch on a String, where two equal values
 * would be rejected as duplicate labels.
 */
package com.welteren.gcd10000.global;

/**
 * 应用常量
 *
 */
public class Constants {

    /**
     * The trailing dot makes every action string the package plus a suffix, for example
     * com.welteren.gcd10000.RET_AUTH. These are compile-time constants, so classes using them hold
     * a copied value and must be rebuilt when one changes.
     */
    public static final String PACKAGE_NAME = "com.welteren.gcd10000.";

    /**
     * The three state codes are the distinct ints 0, 1 and 2. Code that stores or compares a
     * device status by number depends on these exact values, so changing one changes the meaning
     * of any stored or compared status.
     */
    public static class DeviceState {
        /**
         * 0 is the default value of an uninitialised int field, so a status that was never set
         * reads as this state.
         */
        public final static int ONLINING = 0;
        public final static int ONLINE = 1;
        public final static int OFFLINE = 2;
    }

    /**
     * Every member is a public static final String and a constant expression, so each can be used
     * directly as a switch case label. Adding a constant whose full text equals an existing one
     * would make any switch that lists both fail to compile.
     */
    public static class Action {
        /**
         * The value is the package prefix plus ACTION_COUNTRY_CHOOSE, so the constant is 36
         * characters long: 22 for the prefix and 14 for the suffix.
         */
        public final static String ACTION_COUNTRY_CHOOSE = PACKAGE_NAME
                + "ACTION_COUNTRY_CHOOSE";
        /**
         * This constant and the next four have no RET_ in their names or values, unlike most of
         * the constants that follow, so a test for the RET_ prefix on the suffix would not match
         * them.
         */
        public final static String GET_FRONT_DEVICE_LIST = PACKAGE_NAME
                + "GET_FRONT_DEVICE_LIST";
        public final static String GET_DEVICES_STATE = PACKAGE_NAME
                + "GET_DEVICES_STATE";
        public final static String SET_FRONT_DEVICE_LIST = PACKAGE_NAME
                + "SET_FRONT_DEVICE_LIST";
        public final static String GET_FRONT_DEVICE_STATUS_LIST = PACKAGE_NAME
                + "GET_FRONT_DEVICE_STATUS_LIST";
        /**
         * The suffix differs from the constant name: the full value is
         * com.welteren.gcd10000.RET_GET_NETWORK_INFO, so matching on the text NETCARD will not
         * find it.
         */
        public final static String RET_GET_NETCARD_INFO = PACKAGE_NAME + "RET_GET_NETWORK_INFO";
        /**
         * The value has no RET_ prefix: the full text is com.welteren.gcd10000.TOO_MANY_CLIENT.
         */
        public final static String RET_TOO_MANY_CLIENT = PACKAGE_NAME
                + "TOO_MANY_CLIENT";
        /**
         * The full value is com.welteren.gcd10000.RET_AUTH.
         */
        public final static String RET_AUTH = PACKAGE_NAME + "RET_AUTH";
        /**
         * RET_AUTHV2 is a separate value from RET_AUTH. Both start with the same text, so a prefix
         * test against RET_AUTH also matches this one, while an equals test does not.
         */
        public final static String RET_AUTHV2 = PACKAGE_NAME + "RET_AUTHV2";
        public final static String RET_DEVICEINFO = PACKAGE_NAME
                + "RET_DEVICEINFO";
        public final static String RET_CLOSESTREAM = PACKAGE_NAME
                + "RET_CLOSESTREAM";
        public final static String RET_GET_IRCUT_SETTING = PACKAGE_NAME
                + "RET_GET_IRCUT_SETTING";
        public final static String RET_SET_MOTION = PACKAGE_NAME
                + "RET_SET_MOTION";
        public final static String RET_GET_MOTION = PACKAGE_NAME
                + "RET_GET_MOTION";
        public final static String RET_AUDIOSTART = PACKAGE_NAME
                + "RET_AUDIOSTART";
        public final static String RET_MESSAGE = PACKAGE_NAME
                + "RET_MESSAGE";
        public final static String RET_OPENSTREAM = PACKAGE_NAME
                + "RET_OPENSTREAM";
        public final static String RET_AUDIOSTOP = PACKAGE_NAME
                + "RET_AUDIOSTOP";
        public final static String RET_SPEAK = PACKAGE_NAME
                + "RET_SPEAK";
        public final static String RET_START_TALK = PACKAGE_NAME
                + "RET_START_TALK";
        public final static String RET_STOP_TALK = PACKAGE_NAME
                + "RET_STOP_TALK";
        public final static String RET_GET_EMAIL_SETTING = PACKAGE_NAME
                + "RET_GET_EMAIL_SETTING";
        public final static String RET_SET_EMAIL_SETTING = PACKAGE_NAME
                + "RET_SET_EMAIL_SETTING";
        /**
         * Like the GET_ and SET_ constants above, this value has no RET_ suffix prefix, and its
         * full text is com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP.
         */
        public final static String GET_SET_CONFIG_BY_HTTP = PACKAGE_NAME
                + "GET_SET_CONFIG_BY_HTTP";
        public final static String RET_GET_RECORDINFO_BY_MONTH = PACKAGE_NAME
                + "RET_GET_RECORDINFO_BY_MONTH";
        public final static String RET_GET_RECORDINFO_BY_DAY = PACKAGE_NAME
                + "RET_GET_RECORDINFO_BY_DAY";
        public final static String RET_PTZ_NORMAL = PACKAGE_NAME
                + "RET_PTZ_NORMAL";
        public final static String RET_PTZ_CRUISE = PACKAGE_NAME
                + "RET_PTZ_CRUISE";
        public final static String RET_PTZ_TRACK = PACKAGE_NAME
                + "RET_PTZ_TRACK";
        public final static String RET_PTZ_PRESET = PACKAGE_NAME
                + "RET_PTZ_PRESET";
        public final static String RET_PTZ_CAP = PACKAGE_NAME
                + "RET_PTZ_CAP";
        public static final String RET_DEVICECAP = PACKAGE_NAME
                + "RET_DEVICECAP";
        public static final String RET_FORMAT_SDCARD = PACKAGE_NAME
                + "RET_FORMAT_SDCARD";
        public static final String RET_GET_SDCARD_FORMATTING_PROCESS = PACKAGE_NAME
                + "RET_GET_SDCARD_FORMATTING_PROCESS";
        public static final String RET_RESUME_FACTORY = PACKAGE_NAME
                + "RET_RESUME_FACTORY";
        public static final String RET_REMOTE_REBOOT = PACKAGE_NAME
                + "RET_REMOTE_REBOOT";
        public static final String RET_SNAPSHOT = PACKAGE_NAME
                + "RET_SNAPSHOT";
        public static final String RET_SET_OSD = PACKAGE_NAME
                + "RET_SET_OSD";
        public static final String RET_GET_OSD = PACKAGE_NAME
                + "RET_GET_OSD";
        public static final String RET_START_UPGRADE = PACKAGE_NAME
                + "RET_START_UPGRADE";
        public static final String RET_STOP_UPGRADE = PACKAGE_NAME
                + "RET_STOP_UPGRADE";
        public static final String RET_GET_UPGRADE_STATUS = PACKAGE_NAME
                + "RET_GET_UPGRADE_STATUS";
        public static final String RET_PLAYBACK_START = PACKAGE_NAME
                + "RET_PLAYBACK_START";
        public static final String RET_PLAYBACK_SPEED = PACKAGE_NAME
                + "RET_PLAYBACK_SPEED";
        public static final String RET_PLAYBACK_PAUSE = PACKAGE_NAME
                + "RET_PLAYBACK_PAUSE";
        public static final String RET_PLAYBACK_CLOSE = PACKAGE_NAME
                + "RET_PLAYBACK_CLOSE";
        public static final String RET_PLAYBACK_SEEK = PACKAGE_NAME
                + "RET_PLAYBACK_SEEK";
        public static final String RET_PLAYBACK_MANAGE_CHANNEL = PACKAGE_NAME
                + "RET_PLAYBACK_MANAGE_CHANNEL";
        public static final String RET_GET_CODEC_CFG = PACKAGE_NAME
                + "RET_GET_CODEC_CFG";
        public static final String RET_SET_CODEC_CFG = PACKAGE_NAME
                + "RET_SET_CODEC_CFG";
        public static final String RET_SET_WIFI_INFO = PACKAGE_NAME
                + "RET_SET_WIFI_INFO";
        public static final String RET_GET_WIFI_INFO = PACKAGE_NAME
                + "RET_GET_WIFI_INFO";
        public static final String RET_ENTER_AP_MODE = PACKAGE_NAME
                + "RET_ENTER_AP_MODE";
        public static final String RET_GET_AP_LIST = PACKAGE_NAME
                + "RET_GET_AP_LIST";
        public static final String RET_SET_IRCUT_SETTING = PACKAGE_NAME
                + "RET_SET_IRCUT_SETTING";
        public static final String RET_MODIFY_PWD = PACKAGE_NAME
                + "RET_MODIFY_PWD";
        public static final String RET_SET_DST = PACKAGE_NAME
                + "RET_SET_DST";
        public static final String RET_GET_DST = PACKAGE_NAME
                + "RET_GET_DST";
        public static final String RET_SET_DEVICETIME = PACKAGE_NAME
                + "RET_SET_DEVICETIME";
        public static final String RET_GET_DEVICETIME = PACKAGE_NAME
                + "RET_GET_DEVICETIME";
        public static final String RET_SET_DEVICEQUALITY = PACKAGE_NAME
                + "RET_SET_DEVICEQUALITY";
        public static final String RET_GET_DEVICEQUALITY = PACKAGE_NAME
                + "RET_GET_DEVICEQUALITY";
        public static final String RET_SET_MIRROR_MODE = PACKAGE_NAME
                + "RET_SET_MIRROR_MODE";
        public static final String RET_GET_MIRROR_MODE = PACKAGE_NAME
                + "RET_GET_MIRROR_MODE";
        public static final String RET_SET_NETCFG = PACKAGE_NAME
                + "RET_SET_NETCFG";
        public static final String RET_GET_NETCFG = PACKAGE_NAME
                + "RET_GET_NETCFG";
        public static final String RET_GET_RECORD_SCHEDULE = PACKAGE_NAME
                + "RET_GET_RECORD_SCHEDULE";
        public static final String RET_SET_RECORD_SCHEDULE = PACKAGE_NAME
                + "RET_SET_RECORD_SCHEDULE";
        public static final String RET_GET_SDCARD_INFO = PACKAGE_NAME
                + "RET_GET_SDCARD_INFO";
        /**
         * The suffix is spelled FIREWARE, and senders and receivers must use this exact spelling
         * for the values to match.
         */
        public static final String RET_GET_FIREWARE_DESC_LIST = PACKAGE_NAME
                + "RET_GET_FIREWARE_DESC_LIST";

        /**
         * The last action constant; its value is com.welteren.gcd10000.FIND_DEVICE.
         */
        public static final String FIND_DEVICE = PACKAGE_NAME
                + "FIND_DEVICE";
    }
}
