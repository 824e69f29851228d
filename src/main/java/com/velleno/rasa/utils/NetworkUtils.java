/*
 * Static helpers that answer questions about the device's network state: whether any network is
 * usable, whether mobile or WiFi is connected, the current WiFi name, whether that name marks a
 * device hotspot, and the first local IPv4 address. Each call reads fresh state from the system
 * services, and nothing is cached between calls.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络操作通用类
 *
 */
public class NetworkUtils {
    /**
     * Prefix that isAPWifiName checks against the unquoted network name, e.g. a name starting with
     * this prefix followed by digits matches.
     */
    public static final String AP_NAME = "ZWAP_";
    /**
     * 网络有效性检测
     */
    public static boolean isNetworkAvailable(Context context) {
        // Looks only at the active network; with no active network the result is false.
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    /**
     * 获得当前连接wifi的名称
     * @param context 上下文
     * @return 返回wifi名称
     */
    public static String getWifiName(Context context) {
        // Returns null when the WiFi service or the connection info is missing.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiName = null;
        if (wifiInfo != null) {
             wifiName = wifiInfo.getSSID();
        }
        // getSSID wraps names in double quotes, so the first and last characters are dropped, e.g.
        // "Home" in quotes becomes Home. Names of two characters or fewer are returned unchanged.
        if (null != wifiName && wifiName.length() > 2) {
            //移除网络名称两边的双引号
            wifiName = wifiName.substring(1, wifiName.length() - 1);
        }
        return wifiName;
    }

    /**
     * 网络是否连接(2G/3G/4G/WIFI)
     *
     * @return 是否连接
     */
    public static boolean isNetConn(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Makes the same decision as NetConnUtil.checkConn, reduced to a boolean: true when either
        // the WiFi or the mobile network is connected.
        if (mobInfo != null && wifiInfo == null) {
            if (mobInfo.isConnected()) {
                return true;
            }
        } else if (mobInfo == null && wifiInfo != null) {
            if (wifiInfo.isConnected()) {
                return true;
            }
        } else if (mobInfo != null && wifiInfo != null) {
            if (wifiInfo.isConnected()) {
                return true;
            }
            if (mobInfo.isConnected()) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 判断当前网络名称是否是wifi热点
     *
     * @return 是否为wifiAP
     */
    public static final boolean isAPWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiName = null;
        if (wifiInfo != null) {
            wifiName = wifiInfo.getSSID();
        }

        if (null != wifiName && wifiName.length() > 2) {
            //移除网络名称两边的双引号
            wifiName = wifiName.substring(1, wifiName.length() - 1);
        }

        // The match is case-sensitive and uses the same quote stripping as getWifiName.
        if (null != wifiName && wifiName.startsWith(AP_NAME)) {
            return true;
        }

        return false;
    }

    /**
     * 检测GPRS网络是否可用
     *
     * @return 是否可用
     */
    public static boolean checkMobileConn(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A device with no mobile network reports false rather than failing.
        return (info != null && info.isConnected());
    }

    /**
     * 获取本地wifi的IP地址
     *
     * @return 字符串格式IP
     */
    public static String getLocalIPAddress() {
        // Stays empty when no interface has a non-loopback IPv4 address. If enumeration throws,
        // the value found so far is returned.
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumerationNi = NetworkInterface
                    .getNetworkInterfaces();
            while (enumerationNi.hasMoreElements()) {
                NetworkInterface networkInterface = enumerationNi.nextElement();
                Enumeration<InetAddress> enumIa = networkInterface
                        .getInetAddresses();
                while (enumIa.hasMoreElements()) {
                    InetAddress inetAddress = enumIa.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress().toString();
                            // This break leaves only the address loop; the check below then stops
                            // the interface loop. As a result, the first interface that has a
                            // non-loopback IPv4 address decides the result, even if later
                            // interfaces have others.
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(ip)) {
                    break;
                }
            }
        } catch (Exception e) {
            return ip;
        }
        return ip;
    }

    /**
     * 获取当前wifi名称
     */
    public static String getSSIDByNetWorkId(Context context) {
        // Reads through the application context, and returns an empty string when WiFi is switched
        // off.
        WifiManager myWifiManager
                = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!myWifiManager.isWifiEnabled()) {
            return "";
        } else {
            String ssid = myWifiManager.getConnectionInfo().getSSID();
            // Unlike getWifiName, this removes every double quote anywhere in the name, not just
            // the outer pair.
            if (ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
            return ssid;
        }
    }


}
