/*
 * Stores the language choice as an int in private SharedPreferences and maps it to a Locale. It
 * applies the locale in two ways: setLocal builds a separate configuration context for
 * attachBaseContext, while setApplicationLanguage rewrites the application resources'
 * configuration in place. saveSelectLanguage stores the choice and then applies it to the
 * application context.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The language chosen in the app, applied to each screen's base context. Values are those of
 * LanguageSelectionFragment: 0 = follow the system, 1 = zh-CN, 2 = zh-TW, 3 = English,
 * 4 = fi-FI.
 */
public class LocalManageUtil {
    private static final String SP_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "language_select";

    public static void saveSelectLanguage(Context context, int select) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the choice is on disk before the locale is applied and
        // before the method returns.
        sp.edit().putInt(KEY_LANGUAGE, select).commit();
        setApplicationLanguage(context.getApplicationContext());
    }

    public static int getSelectLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0, follow the system, when nothing is stored yet.
        return sp.getInt(KEY_LANGUAGE, 0);
    }

    /**
     * The locale for the stored choice; 0 or an unknown value gives the system locale.
     */
    public static Locale getSetLanguageLocale(Context context) {
        switch (getSelectLanguage(context)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            case 4:
                // Locale has no Finnish constant, so this locale is built from language and
                // country.
                return new Locale("fi", "FI");
            default:
                return getSystemLocale();
        }
    }

    public static Locale getSystemLocale() {
        // From API 24 the first entry of the system's locale list is used; earlier versions use
        // the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resources.getSystem reflects the device setting, not the app resources that
            // setApplicationLanguage overrides.
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * For attachBaseContext: a context whose resources use the chosen locale.
     */
    public static Context setLocal(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = getSetLanguageLocale(context);
        // A copy of the configuration, so the given context keeps its own configuration. Only the
        // locale differs in the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static void setApplicationLanguage(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        // Unlike setLocal, this changes the live configuration object and pushes it back through
        // updateConfiguration.
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(context);
        // The locale field is set on every API level. From API 24 the locale list is set as well.
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
