/*
 * Adapts OkHttp's Callback to onSuccess and onFail, running on OkHttp's callback thread. A status
 * other than 200 closes the body and reports the code with the reason phrase; a 200 reply has its
 * body read into a string for onSuccess.
 */
package com.velleno.rasa.http;

import com.velleno.rasa.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallBack implements Callback {

    /**
     * 回调网络请求成功
     * @param result
     */
    public abstract void onSuccess(String result);

    /**
     * 回调网络请求出错
     * @param status 状态码
     * @param msg 错误信息
     */
    public void onFail(int status, String msg) {
        // The subclasses in EasyHttp call super first, so this log line is written before their
        // own handling.
        LogUtils.e("rzk", "status: " + status + ", msg: " + msg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Any IOException is reported as status HttpConst.HTTP_ERROR.
        e.printStackTrace();
        onFail(HttpConst.HTTP_ERROR, "网络错误");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only exactly 200 counts as success; 201 or 204 go to onFail.
        if (response.code() != HttpConst.HTTP_SUCCESS) {
            if (response.body() != null) response.body().close();
            onFail(response.code(), response.message());
            return;
        }
        if (response != null && response.body() != null) {
            // string() reads the whole body and closes it, so the body can be consumed only once.
            String result = response.body().string();
            onSuccess(result);
        }
    }
}
