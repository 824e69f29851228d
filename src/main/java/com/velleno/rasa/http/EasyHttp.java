/*
 * Sends HTTP requests through one shared OkHttp client and delivers each outcome to an
 * EasyCallBack on the Android main thread. The get, post, postJson, delete and deleteForm methods
 * build a Request with EasyRequest and pass it to request(), which reads a business code from the
 * response body. For code 200 it calls onSuccess; otherwise it calls onFail with a localized
 * message from HttpError and shows a toast when onFail returns false. The raw-callback methods
 * skip that check and the toast. requestToken and reLogin hand their HttpCallBack straight to
 * OkHttp.
 */
package com.velleno.rasa.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EasyHttp {

    public static final String OBS_KEY = "YOUR_OBS_KEY";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object;
     * EasyHttpNoLog declares its own field of the same name, so the two singletons stay separate.
     */
    protected static volatile EasyHttp instance = null;

    protected OkHttpClient mClient;
    protected Handler mHandler;

    public int mTokenErrorCount = 0;

    /**
     * Protected so EasyHttpNoLog can extend it; that subclass's constructor runs this one first
     * and then replaces both the client and the handler.
     */
    protected EasyHttp() {
        mClient = new EasyHttpClient().build();
        // Main-looper handler onto which every EasyCallBack call in request() and
        // requestWithRawCallback is posted, so callbacks may touch views.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The unsynchronized first check skips the lock once the object exists; the second check
     * inside the lock stops two racing threads from each building a client.
     */
    public static EasyHttp getInstance() {
        if (instance == null) {
            synchronized (EasyHttp.class) {
                if (instance == null) {
                    instance = new EasyHttp();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty string rather than null while no token has been set, so callers can
     * concatenate or compare it without a null check.
     */
    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            return "";
        }
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    private String mToken;

    public void getWithRawCallback(String path, Map<String, Object> parmas, EasyCallBack callBack) {
        Request request = EasyRequest.buildGetRequest(path, parmas);
        requestWithRawCallback(request, callBack);
    }

    public void postWithRawCallback(String path, Map<String, Object> parmas, EasyCallBack callBack) {
        Request request = EasyRequest.buildPostRequest(path, parmas);
        requestWithRawCallback(request, callBack);
    }

    public void postJsonWithRawCallback(String path, Map<String, Object> parmas, EasyCallBack callBack) {
        // Gson turns the map into a JSON object; a null map is serialized as the text null.
        String json = new GsonBuilder().create().toJson(parmas);
        Request request = EasyRequest.buildPostJsonRequest(path, json);
        requestWithRawCallback(request, callBack);
    }

    /**
     * The token travels in the X-Auth-Token header, and the reply is passed on without
     * business-code parsing.
     */
    public void postJsonWithRawCallback(String path, String json, String token, EasyCallBack callBack) {
        Request request = EasyRequest.buildPostJsonRequest(path, json, token);
        requestWithRawCallback(request, callBack);
    }

    public void get(final Context context, String path, Map<String, Object> parmas, final EasyCallBack callBack) {
        Request request = EasyRequest.buildGetRequest(path, parmas);
        LogUtils.logHttps("EasyHttp_", "url:" + path + " params:" + (parmas != null ? parmas.toString() : "null"));
        request(context, request, callBack);
    }

    public void post(final Context context, String path, Map<String, Object> data, EasyCallBack callBack) {
        Request request = EasyRequest.buildPostRequest(path, data);
        request(context, request, callBack);
    }

    public void postJson(final Context context, String path, Map<String, Object> data, EasyCallBack callBack) {
        String json = new GsonBuilder().create().toJson(data);
        Request request = EasyRequest.buildPostJsonRequest(path, json);
        LogUtils.logHttps("EasyHttp_", "url:" + path + " json:" + (json == null ? "null" : json));
        request(context, request, callBack);
    }

    public void delete(final Context context, String path, Map<String, Object> data, EasyCallBack callBack) {
        Request request = EasyRequest.buildDeleteRequest(path, data);
        request(context, request, callBack);
    }

    public void deleteForm(final Context context, String path, Map<String, Object> data, EasyCallBack callBack) {
        String json = new GsonBuilder().create().toJson(data);
        Request request = EasyRequest.buildDeleteFormRequest(path, json);
        LogUtils.logHttps("EasyHttp_", "url:" + path + " json:" + (json == null ? "null" : json));
        request(context, request, callBack);
    }

    /**
     * OkHttp delivers the body to the HttpCallBack below on its own thread, and every call into
     * callBack is then posted to mHandler; with a null callBack the request is still sent but the
     * result is dropped.
     */
    public void request(final Context context, Request request, final EasyCallBack callBack) {
        mClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("EasyHttp_", "result:" + result);
                } else {
                    LogUtils.e("EasyHttp_", "result: null");
                }
                // The dialog is dismissed on the delivering thread, before the hop to the main
                // thread and regardless of the business code.
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null)
                    return;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The code comes from the body, not the HTTP status, which HttpCallBack
                        // has already required to be 200. For example, a body carrying code 2011
                        // gets the user_pwd_error string from HttpError, and since
                        // EasyCallBack.onFail returns false by default, that text is also toasted.
                        int code = LoginDataUtils.getCodeInt(result);
                        if (code == 200) {
                            callBack.onSuccess(result);
                        } else {
                            // Codes HttpError does not map give an empty message, so onFail still
                            // runs but no toast appears.
                            String errorMsg = HttpError.getErrorMsg(context, code);
                            if (!callBack.onFail(code, errorMsg)) {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtil.showToast(context, errorMsg);
                                }
                            }
                        }
                    }

                });
            }

            @Override
            public void onFail(final int status, final String msg) {
                super.onFail(status, msg);
                // Here the failure is at transport or HTTP level: status is the HTTP code, or
                // HttpConst.HTTP_ERROR for an IOException. Unlike the business-code branch,
                // onFail's return value is ignored and no toast is shown.
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null)
                    return;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        LogUtils.e("rzk", "网络错误：" + status);
                        callBack.onFail(status, msg);
                    }

                });
            }

        });

    }

    /**
     * The callback is given to OkHttp directly, so it runs on OkHttp's thread with no main-thread
     * hop, no logging and no dialog handling; reLogin below works the same way with a JSON POST.
     */
    public void requestToken(String url, Map<String, Object> data, final HttpCallBack callback) {
        Request request = EasyRequest.buildGetRequest(url, data);
        mClient.newCall(request).enqueue(callback);

    }

    public void reLogin(String url, Map<String, Object> data, final HttpCallBack callback) {
        String json = new GsonBuilder().create().toJson(data);
        Request request = EasyRequest.buildPostJsonRequest(url, json);
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * Delivers the raw body string unchanged to onSuccess on the main thread; unlike request(),
     * there is no business-code check, no toast and no dialog dismissal.
     */
    public void requestWithRawCallback(Request request, final EasyCallBack callBack) {
        mClient.newCall(request).enqueue(new HttpCallBack() {

            @Override
            public void onSuccess(final String result) {
                if (mHandler == null || callBack == null)
                    return;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }

                });
            }

            @Override
            public void onFail(final int status, final String msg) {
                super.onFail(status, msg);
                if (mHandler == null || callBack == null)
                    return;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callBack.onFail(status, msg);
                    }

                });
            }

        });
    }
}
