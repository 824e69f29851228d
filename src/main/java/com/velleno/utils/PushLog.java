/*
 * Writes debug and error log lines only while the static isDebug flag is true; String.valueOf
 * turns a null message into "null".
 */
package com.velleno.utils;

import android.util.Log;

/**
 * Log output of the push SDKs (WiPNSDK, AiPNSDK).
 */
public class PushLog {
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
