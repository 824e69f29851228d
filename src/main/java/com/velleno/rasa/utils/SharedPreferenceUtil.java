package com.velleno.rasa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the default preferences file, the same one the screens open directly with
 * PreferenceManager, so keys such as "username" or "cloud_local" are shared. Lists are stored as
 * a size key plus one key per item.
 */
public class SharedPreferenceUtil {
    private static final String WIFI_ARRAY = "wifi_array";
    private static final String LOGIN_ARRAY = "login_array";

    private static SharedPreferences getSp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null for a missing key.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    /**
     * Returns false for a missing key.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }

    /**
     * The remembered Wi-Fi entries ("ssid_apwifipassword" strings).
     */
    public static List<String> loadArray(Context context) {
        return loadList(context, WIFI_ARRAY);
    }

    public static void saveArray(Context context, List<String> list) {
        saveList(context, WIFI_ARRAY, list);
    }

    /**
     * The accounts signed in before, newest first.
     */
    public static List<String> loadLoginArray(Context context) {
        return loadList(context, LOGIN_ARRAY);
    }

    public static void saveLoginArray(Context context, List<String> list) {
        saveList(context, LOGIN_ARRAY, list);
    }

    private static List<String> loadList(Context context, String name) {
        SharedPreferences sp = getSp(context);
        int size = sp.getInt(name + "_size", 0);
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String item = sp.getString(name + "_" + i, null);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Items of an older, longer list are removed, so a shorter list leaves no stale keys.
     */
    private static void saveList(Context context, String name, List<String> list) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        int oldSize = sp.getInt(name + "_size", 0);
        for (int i = 0; i < oldSize; i++) {
            editor.remove(name + "_" + i);
        }
        int size = list == null ? 0 : list.size();
        editor.putInt(name + "_size", size);
        for (int i = 0; i < size; i++) {
            editor.putString(name + "_" + i, list.get(i));
        }
        editor.commit();
    }
}
