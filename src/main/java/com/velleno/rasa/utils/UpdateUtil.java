/*
 * Sends the user to this app's listing in an app store. isAvilible scans the installed packages
 * for a store's package name, and launchAppDetail fires a market details intent, optionally pinned
 * to that store. Callers can pass one of the store package constants here, with APK_NAME as the
 * app package.
 */
package com.velleno.rasa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class UpdateUtil {

    public static final String HUAWEI_DOWNLOADER ="com.huawei.appmarket";
    public static final String GOOGLE_PLAY ="com.android.vending";
    public static final String QQ_DOWNLOADER ="com.tencent.android.qqdownloader";
    public static final String APK_NAME = "com.velleno.rasa";

    /**
     * 检测是否安装商店
     * @param context 上下文
     * @param pkgName 商店包名
     * @return 是否已安装
     */
    public static boolean isAvilible(Context context, String pkgName) {
        // The package-name comparison ignores case; a null list or no match yields false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null) {
            for(int i = 0; i < pinfo.size(); ++i) {
                String pn = pinfo.get(i).packageName;
                if(pn.equalsIgnoreCase(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开应用商店
     * @param activity 上下文
     * @param appPkg 应用包名
     * @param downloaderPakageName 商店包名
     */
    public static void launchAppDetail(Activity activity, String appPkg, String downloaderPakageName) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(downloaderPakageName)) {
                intent.setPackage(downloaderPakageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
