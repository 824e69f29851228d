/*
 * Remembers Wi-Fi passwords in shared preferences, one entry per SSID keyed by the SSID itself,
 * plus an ordered, space-joined SSID list under "wifi_password_ssid" capped at
 * WIFI_PASSWORD_MAX_COUNT. savePassword keeps the list and the entries in step, evicting the
 * oldest SSID and its password when full; getPassword reads only the per-SSID entry.
 */
package com.velleno.rasa.helper;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.rasa.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PasswordManager {

    /**
     * The stored list is split on this character, so an SSID containing a space reads back as
     * several items.
     */
    public static final String separator = " ";  //分隔符

    public static final int WIFI_PASSWORD_MAX_COUNT = 10;

    /**
     * 保存密码
     */
    public static void savePassword(Context context, String ssid, String password) {

        List<String> cacheSsidList = getSsidList(context);
        boolean exist = false;

        for (String oldSsid : cacheSsidList) {
            if (TextUtils.equals(oldSsid, ssid)) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            // Example: with ten SSIDs stored, saving an eleventh removes the first one in the list
            // and its password, leaving ten.
            if (cacheSsidList.size() >= WIFI_PASSWORD_MAX_COUNT) {
                String oldSsid = cacheSsidList.get(0);
                SharedPreferenceUtil.remove(context, oldSsid);
                cacheSsidList.remove(0);
            }
            cacheSsidList.add(ssid);
            saveSsidList(context, cacheSsidList);
        }
        // Written for new and known SSIDs alike, so saving again replaces the old password without
        // changing list order.
        SharedPreferenceUtil.putString(context, ssid, password);

    }


    /**
     * 获取缓存中的wi-fi名称列表
     */
    private static List<String> getSsidList(Context context) {
        List<String> cacheSsidList;
        String cacheSsidString = SharedPreferenceUtil.getString(context, "wifi_password_ssid");

        // A null stored value yields an empty list.
        if (cacheSsidString == null) {
            cacheSsidList = new ArrayList<>();
        } else {
            String[] strs = cacheSsidString.split(separator);
            if (strs != null && strs.length > 0) {
                cacheSsidList = new ArrayList<>(Arrays.asList(strs));
            } else {
                cacheSsidList = new ArrayList<>();
            }
        }
        return cacheSsidList;
    }


    /**
     * 保存Wi-FiSsid
     */
    private static void saveSsidList(Context context, List<String> cacheSsidList) {
        // An empty list is not written, so the stored string stays as it was rather than being
        // cleared.
        if (cacheSsidList == null || cacheSsidList.size() == 0) {
            return;
        }
        StringBuilder ssidString = new StringBuilder();
        for (String ssid : cacheSsidList) {
            ssidString.append(ssid).append(separator);
        }

        // trim drops the separator appended after the last SSID.
        SharedPreferenceUtil.putString(context, "wifi_password_ssid", ssidString.toString().trim());
    }


    /**
     * 获取历史密码
     */
    public static String getPassword(Context context,String ssid) {
        return SharedPreferenceUtil.getString(context, ssid);
    }
}
