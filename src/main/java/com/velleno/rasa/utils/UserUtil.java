/*
 * Reads login state stored through SharedPreferenceUtil: the login mode under cloud_local, the
 * third-party and code-login flags, and the account name, whose key depends on the third-party
 * flag.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.text.TextUtils;

public class UserUtil {

    public static boolean isAccountPhone(Context context){
        String account = getAccount(context);
        return RegexUtil.matches("\\d+",account);
    }

    public static String getAccount(Context context){
        boolean isThird = isThirdLogin(context);
        // Third-party logins keep the account under account; other logins keep it under username.
        String accountKey = isThird ? "account" : "username";
        return SharedPreferenceUtil.getString(context,accountKey);
    }

    public static String getLoginMode(Context context){
        return SharedPreferenceUtil.getString(context,"cloud_local");
    }

    public static boolean isCloudLogin(Context context){
        // TextUtils.equals is null-safe, so a missing mode makes all three mode checks false.
        return TextUtils.equals(getLoginMode(context),"cloud");
    }

    public static boolean isLocalLogin(Context context){
        return TextUtils.equals(getLoginMode(context),"localLogin");
    }

    public static boolean isApLogin(Context context){
        return TextUtils.equals(getLoginMode(context),"local");
    }

    public static boolean isThirdLogin(Context context){
        return SharedPreferenceUtil.getBoolean(context, "thirdLogin");
    }

    public static boolean isCodeLogin(Context context){
        return SharedPreferenceUtil.getBoolean(context, "isCodeLogin");
    }

}
