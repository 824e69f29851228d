/*
 * Shared constants for the push layer: two name strings, provider labels, subscribe and
 * unsubscribe action names, and integer and string status codes; the class holds no state and no
 * methods.
 */
package com.velleno.pushcore;

public class PushConstants {
    public static final String TOKEN_SAVE_NAME = "sub_token";
    public static final String SUB_LIST = "sub_list";

    /**
     * Provider
     */
    public static final String AG_DPS = "DPS";
    /**
     * Each provider label is a distinct string, so comparisons by value tell the providers apart.
     */
    public static final String AG_FCM = "FCM";
    public static final String AG_XM = "MI";
    public static final String AG_HW = "Huawei";
    public static final String AG_OP = "OPPO";
    public static final String AG_VV = "VIVO";
    /**
     * Action
     */
    public static final String PUSH_ACT_SUB = "Subscribe";
    /**
     * The two action names differ only by the Un prefix.
     */
    public static final String PUSH_ACT_UNSUB = "UnSubscribe";

    /**
     * 初始化
     */
    public static final int INIT_SUCCESS = 1003;
    /**
     * Status codes from 1001 to 1009 are each used once across network, init and check results, so
     * any one value names a single outcome.
     */
    public static final int INIT_FAIL = 1004;
    public static final int CHK_TOKEN_DISABLE = 1006;
    public static final int CHK_TOKEN_INVALID = 1009;
    /**
     * 无订阅
     */
    public static final int CHK_NO_SUBER = 1007;

    /**
     * 网络连接错误
     */
    public static final int NET_ERROR = 1001;
    /**
     * 网络连接成功
     */
    public static final int NET_SUCCESS = 1002;
    /**
     * 请求出错
     */
    public static final int CHK_ERROR = 1008;
    /**
     * 成功
     */
    public static final int CHK_SUCCESS = 1005;
    /**
     * 错误编码
     */
    public static final int AIPN_TOKEN_DISABLE = -118;
    /**
     * These codes are negative, so they never overlap the positive status codes.
     */
    public static final int AIPN_TOKEN_INVALID = -120;

    /**
     * 无订阅
     */
    public static final int WIPN_CHK_NO_SUBER = 1011;
    /**
     * 请求出错
     */
    public static final int WIPN_CHK_ERROR = 1012;
    /**
     * 成功
     */
    public static final int WIPN_CHK_SUCCESS = 1010;

    /**
     * 错误信息
     */
    public static final String WIPN_CHK_ERROR_INFO = "chk_error";
    public static final String WIPN_TOKEN_DISABLE = "";
    public static final String WIPN_TOKEN_INVALID = "";
}
