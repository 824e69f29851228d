/*
 * Reports which network type is connected by asking the system ConnectivityManager for the mobile
 * and WiFi networks, and returns NO_CONN, WIFI_CONN or MOB_CONN.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络状态
 */
public class NetConnUtil {
    /**
     * 无网络
     */
    public static final int NO_CONN = 0;

    /**
     * 有wifi网络
     */
    public static final int WIFI_CONN = 1;

    /**
     * 有手机网络
     */
    public static final int MOB_CONN = 2;

    /**
     * 检查当前手机连接的网络状态
     */

    public static int checkConn(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Any branch where the present network is not connected falls through to NO_CONN at the
        // end, as does the case where both networks are null.
        if (mobInfo != null && wifiInfo == null) {
            if (mobInfo.isConnected()) {
                return MOB_CONN;
            }
        } else if (mobInfo == null && wifiInfo != null) {
            if (wifiInfo.isConnected()) {
                return WIFI_CONN;
            }
        } else if (mobInfo != null && wifiInfo != null) {
            // With both networks present, WiFi is checked first, so a device connected to both
            // reports WIFI_CONN.
            if (wifiInfo.isConnected()) {
                return WIFI_CONN;
            }
            if (mobInfo.isConnected()) {
                return MOB_CONN;
            }
        } else {
            return NO_CONN;
        }
        return NO_CONN;
    }
}
