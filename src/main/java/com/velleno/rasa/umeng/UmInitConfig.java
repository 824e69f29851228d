package com.velleno.rasa.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Full analytics start-up, run once the user has accepted the privacy policy (preInit runs in
 * MyApplication before that). The key matches the one given to preInit.
 */
public class UmInitConfig {
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String UMENG_CHANNEL = "Umeng";

    public void UMinit(Context context) {
        if (context == null) {
            return;
        }
        try {
            UMConfigure.init(context.getApplicationContext(), UMENG_APP_KEY, UMENG_CHANNEL,
                    UMConfigure.DEVICE_TYPE_PHONE, "");
        } catch (Throwable e) {
            // The analytics library must never stop the app from starting.
            e.printStackTrace();
        }
    }
}
