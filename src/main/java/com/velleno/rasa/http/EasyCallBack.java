package com.velleno.rasa.http;

public abstract class EasyCallBack {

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
    public boolean onFail(int status, String msg) {
        // Default false lets EasyHttp.request show its own error toast; return true to suppress
        // it.
        return false;
    }
}
