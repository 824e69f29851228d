/*
 * Reads the app's own PackageInfo to get its version name and version code.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App facts shown on the about page.
 */
public class CommonUtil {

    /**
     * The installed versionName, e.g. "1.2.3", or "" when it cannot be read.
     */
    public static String getPublishVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Unlike getPublishVersion, this does not check context for null. A package that cannot be
     * found gives 0.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
