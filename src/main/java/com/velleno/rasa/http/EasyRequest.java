/*
 * Turns a path and parameters into the OkHttp Request objects EasyHttp sends. GET and DELETE put
 * the parameters into the query string through getUrl, and POST sends them as a form body. The
 * JSON builders send a string the caller already serialized, typed application/json. Null
 * parameter values become empty strings via getValue in both the query and the form.
 */
package com.velleno.rasa.http;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class EasyRequest {

    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * 获取Get请求
     *
     * @param path
     * @param params
     * @return
     */
    public static Request buildGetRequest(String path, Map<String, Object> params) {
        // getUrl returns null for an empty path, and the request builder then throws instead of
        // producing a request.
        String url = getUrl(path, params);
        Request request = new Request.Builder().url(url).get().build();
        return request;
    }

    /**
     * 获取Post请求
     *
     * @param path
     * @param params
     * @return
     */
    public static Request buildPostRequest(String path, Map<String, Object> params) {
        // With a null or empty map the form body is simply empty; FormBody encodes keys and values
        // itself.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String value = getValue(entry.getValue());
                formBuilder.add(entry.getKey(), value);
            }
        }
        RequestBody body = formBuilder.build();
        Request request = new Request.Builder().url(path).post(body).build();
        return request;
    }

    /**
     * 获取Post json请求
     *
     * @param path
     * @param data
     * @return
     */
    public static Request buildPostJsonRequest(String path, String data) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        Request request = new Request.Builder().url(path).post(body).build();
        return request;
    }

    public static Request buildPostJsonRequest(String path, String data, String token) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        // Same as the two-argument version, plus the token in the X-Auth-Token header.
        Request request = new Request.Builder().url(path).post(body).addHeader("X-Auth-Token", token).build();
        return request;
    }

    /**
     * 获取Delete请求
     *
     * @param path
     * @param params
     * @return
     */
    public static Request buildDeleteRequest(String path, Map<String, Object> params) {
        String url = getUrl(path, params);
        Request request = new Request.Builder().url(url).delete().build();
        return request;
    }

    /**
     * 获取带json的Delete请求
     *
     * @param path
     * @param data
     * @return
     */
    public static Request buildDeleteFormRequest(String path, String data) {
        // The JSON string is sent as the body of a DELETE request, not as a form.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        Request request = new Request.Builder().url(path).delete(body).build();
        return request;
    }

    /**
     * 获取参数
     *
     * @param url    请求路径
     * @param params 带解析的参数
     * @return
     */
    public static String getUrl(String url, Map<String, Object> params) {
        // Only values are percent-encoded with Uri.encode; keys are appended as given, in the
        // map's iteration order. Example: path /a with x = "a b" and y = null gives /a?x=a%20b&y=.
        if (TextUtils.isEmpty(url))
            return null;
        if (params != null && !params.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url).append("?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String value = getValue(entry.getValue());
                stringBuilder.append(entry.getKey()).append("=").append(Uri.encode(value)).append("&");
            }
            String result = stringBuilder.toString();
            // Drops the trailing ampersand left by the loop.
            url = result.substring(0, result.length() - 1);
        }
        return url;

    }

    /**
     * Any non-null value is rendered with String.valueOf, so numbers and booleans become their
     * text form.
     */
    public static String getValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
