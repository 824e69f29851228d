/*
 * Holds status codes and URL parts. getUrl joins Api.ERP_ROOT, ERP_INDEX_SERVER and ERP_API_PREFIX
 * in front of a relative path, and because the last two are mutable statics, reassigning them
 * changes every later URL.
 */
package com.velleno.rasa.http;

import android.text.TextUtils;

import com.velleno.rasa.Api;

public class HttpConst {
    public static final int HTTP_SUCCESS = 200;

    /**
     * Negative values can never be real HTTP statuses, so HTTP_ERROR marks transport failures in
     * HttpCallBack without colliding with server codes.
     */
    public static final int HTTP_TOKEN_ERROR = -2;
    public static final int HTTP_ERROR = -1;
    public static final String HTTP_ERROR_STR = "-1";

    public static final String ERP_PREFIX_CN_OLD = "/api/mgr/terminal";
    public static final String ERP_PREFIX_CN = "/api/mgr/lite/v1";
    public static final String ERP_INDEX_CN = "";
    public static final String SN = "4BED294759948BF1AF0F15AF3F09687C";
    public static String ERP_INDEX_SERVER = ERP_INDEX_CN;
    public static String ERP_API_PREFIX = ERP_PREFIX_CN;

    public static String getUrl(String url) {
        // An empty path, or one already starting with http, yields an empty string rather than the
        // input. With the defaults, /send-sms becomes Api.ERP_ROOT followed by
        // /api/mgr/lite/v1/send-sms.
        if(TextUtils.isEmpty(url) || url.startsWith("http")) {
            return "";
        }
        String server = Api.ERP_ROOT + ERP_INDEX_SERVER + ERP_API_PREFIX;
        return server + url;
    }

    /**
     * Computed once when the class loads: android followed by a whole number from 0 to 9999.
     */
    public static String WELTEREN_MID = "android" + (int) (Math.random() * 10000);

    /**
     * Relative paths meant to be passed through getUrl.
     */
    public static class Account {
        public static String GET_IMAGE_CODE = "/get-image-code";
        public static String SEND_SMS = "/send-sms";
        public static String SEND_EMAIL = "/send-email";
        public static String USER_DELETE = "/delete-user";
    }

    public static class Device {

    }

    public static class App {

    }

    public static class Share {

    }

    public static class OBS {

    }


}
