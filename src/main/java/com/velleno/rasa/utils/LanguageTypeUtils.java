/*
 * Classifies the device's primary locale into coarse language groups and string codes for the rest
 * of the app. initLanguageActivity stores its result in a static field, which the no-argument
 * isEnglish, isChinese and isSimplifiedChinese read without touching the locale again. The
 * Context-taking methods read the locale anew on each call. getObsLanguage calls
 * initLanguageActivity, so calling it also refreshes the cached field.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.velleno.rasa.R;

import java.util.Locale;

public class LanguageTypeUtils {
    public enum LanguageType {
        ENGLISH_S,
        ENGLISH_K,
        TRADITIONAL_CHINESE,
        SIMPLIFIED_CHINESE
    }

    private static final String ENGLISH_S = "US"; // 英语
    private static final String ENGLISH_GB = "GB"; // 英语
    private static final String ENGLISH_K = "UK"; // 英语
    private static final String TRADITIONAL_CHINESE = "TW"; // 中文:台湾
    private static final String TRADITIONAL_CHINESE_HK = "HK"; // 中文:china_HK
    private static final String SIMPLIFIED_CHINESE = "CN"; // 中文:china
    private static final String YL = "IR";
    private static final String ES = "es"; // 西班牙
    private static final String TR = "tr"; // 土耳其


    /**
     * Written only by initLanguageActivity; until that runs, the no-argument checks answer as for
     * simplified Chinese.
     */
    private static LanguageType languageType = LanguageType.SIMPLIFIED_CHINESE;

    /**
     * 判断语言类型
     */
    public static LanguageType initLanguageActivity(Context context) {
        // Decides by region first and by language only for the CN region. zh_TW and zh_HK give
        // TRADITIONAL_CHINESE, zh_CN gives SIMPLIFIED_CHINESE, and en_CN gives ENGLISH_K. Any
        // other region, including an empty one such as a bare "zh" locale, falls to the default
        // and gives ENGLISH_K.
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        // LocaleList exists from API 24 (N), where index 0 is the user's top preference; older
        // releases expose only the single config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        switch (country) {
            case TRADITIONAL_CHINESE:
            case TRADITIONAL_CHINESE_HK:
                languageType = LanguageType.TRADITIONAL_CHINESE;
                break;
            case SIMPLIFIED_CHINESE:
                // The CN region with a language other than zh, e.g. en_CN, is treated as English.
                if (lang.equalsIgnoreCase("zh")) {
                    languageType = LanguageType.SIMPLIFIED_CHINESE;
                } else {
                    languageType = LanguageType.ENGLISH_K;
                }
                break;
            case ENGLISH_S:
            case ENGLISH_GB:
            case ENGLISH_K:
            default:
                languageType = LanguageType.ENGLISH_K;
                break;
        }
        return languageType;
    }

    /**
     * 国家,英国,美国
     */
    public static boolean isEnglish(Context context) {
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        if (country == ENGLISH_S || country == ENGLISH_GB || country == ENGLISH_K) {
            return true;
        }
        return country == SIMPLIFIED_CHINESE && lang.equalsIgnoreCase("en");
    }

    public static boolean isEnglish() {
        return languageType == LanguageType.ENGLISH_K;
    }

    /**
     * 通用语:en,繁体中文:tw,中文:cn,土耳其语:turkish,西班牙语:spain
     */
    public static String getLanguage(Context context) {
        // Decides by language, case-insensitively. zh_TW gives "tw" and zh_CN gives "cn", tr_TR
        // gives "turkish", es_MX gives "spain", and every other language gives "en". The log call
        // goes through LogUtils.e, which is gated by its level.
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        LogUtils.e("lang_", "country:" + country + " lang:" + lang);
        if (lang.equalsIgnoreCase("zh")) {
            // Besides the TW and HK regions, a zh locale also maps to "tw" when the resolved
            // dev_alarm_move string equals that traditional-script text. This covers other regions
            // whose resources come out in traditional script.
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || context.getResources().getString(R.string.dev_alarm_move).equalsIgnoreCase("移動偵測")) {
                return "tw";
            } else {
                return "cn";
            }
        } else if (lang.equalsIgnoreCase("tr")) {
            return "turkish";
        } else if (lang.equalsIgnoreCase("es")) {
            return "spain";
        }
        return "en";
    }

    public static String getObsLanguage(Context context) {
        // zh_CN gives "zhCN", zh_HK gives "zhTW", and fr_FR gives "enUS". Each call writes the
        // static languageType as a side effect.
        return initLanguageActivity(context) == LanguageType.SIMPLIFIED_CHINESE ? "zhCN" : initLanguageActivity(context) == LanguageType.TRADITIONAL_CHINESE ? "zhTW" : "enUS";
    }

    public static boolean isSimplifiedChinese() {
        return languageType == LanguageType.SIMPLIFIED_CHINESE;
    }

    public static boolean isChinese(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        LogUtils.e("lang_", "country:" + country + " lang:" + lang);
        // True for language zh in any region, independent of the cached languageType.
        return lang.equalsIgnoreCase("zh");
    }

    public static boolean isChinese() {
        return languageType == LanguageType.SIMPLIFIED_CHINESE;
    }

    public static boolean isChinaInternal(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        locale.getLanguage();
        return country == SIMPLIFIED_CHINESE;
    }


    public static boolean isYL(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        return country == YL;
    }

    /**
     * Same locale choice as the other methods: the first LocaleList entry on API 24 and up, else
     * config.locale.
     */
    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale;
    }
}
