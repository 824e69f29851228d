/*
 * Wraps android.util.Log, emitting only at or above a static threshold. With level fixed at
 * Nothing (6), above ERROR (5), none of v through e emit anything; logHttps ignores the threshold.
 */
package com.velleno.rasa.utils;

import android.util.Log;

public class LogUtils {
    private final static int VERBOSE = 1;
    private final static int DEBUG = 2;
    private final static int INFO = 3;
    private final static int WARN = 4;
    private final static int ERROR = 5;
    private final static int Nothing = 6;

    private static int level = Nothing;

    public static void v(String tag, String msg) {
        if (level <= VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void logHttps(String tag, String msg) {
        if (msg.contains("https:") || msg.contains("http:")) {
            msg = msg.replace("http", "--");
        }
        Log.e(tag, msg);
    }
}
