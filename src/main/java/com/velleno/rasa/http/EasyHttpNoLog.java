/*
 * Second singleton with the full inherited EasyHttp request API, whose client comes from
 * buildWithNoLog, so it drops the logging interceptor but keeps the same timeouts and retry.
 */
package com.velleno.rasa.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 无log的http请求
 */
public class EasyHttpNoLog extends EasyHttp {
    /**
     * Hides EasyHttp.instance so this class caches its own object.
     */
    protected static volatile EasyHttpNoLog instance = null;

    private EasyHttpNoLog() {
        mClient = new EasyHttpClient().buildWithNoLog();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Hides EasyHttp.getInstance; calling EasyHttp.getInstance still returns the other client.
     */
    public static EasyHttpNoLog getInstance() {
        if (instance == null) {
            synchronized (EasyHttpNoLog.class) {
                if (instance == null) {
                    instance = new EasyHttpNoLog();
                }
            }
        }
        return instance;
    }

}
