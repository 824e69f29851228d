/*
 * Sends HTTP GET and POST requests and returns the response body as a string, with the string "-1"
 * standing for any failure. request runs requestGet or requestPost on the shared cached thread
 * pool and turns that string into a Handler message, so a caller on the UI thread gets the result
 * without blocking. requestGet and requestPost each build a fresh client with 10-second connect
 * and read timeouts and credentials limited to the target's host and port, and shut that client
 * down when done. service instead flattens a JSON object into name/value parameters and hands them
 * to HttpOperate.getEntity.
 */
package com.velleno.rasa.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welteren.core.utils.HttpOperate;
import com.welteren.gcd10000.core.global.DevicesManage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpOperate {

	private static final String TAG = MyHttpOperate.class.getSimpleName();

	/**
	 * HttpGet方式请求
	 */
	public static final int METHOD_GET = 1;
	/**
	 * HttpPost方式请求
	 */
	public static final int METHOD_POST = METHOD_GET + 1;

	/**
	 * 请求超时时间
	 */
	private static final int REQUEST_TIMEOUT = 10 * 1000;
	/**
	 * 连接超时时间
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * 用户名
	 */
	private static final String USERNAME = "rasa";
	/**
	 * 密码
	 */
	private static final String PASSWORD = "YOUR_PASSWORD";


	/**
	 * When no exception is thrown, exactly one message is sent per call: what is -1 on failure, or
	 * 1 with obj holding the body text. A body that is literally "-1" is reported as failure,
	 * since it equals the sentinel. If the handler is null or sending throws, the exception is
	 * only logged and no message arrives.
	 */
	@SuppressWarnings("unused")
	public static void request(final Handler handler,
							   final String url, final int methodType, final String jsonData) {
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Message message = handler.obtainMessage();
					message.what = -1;
					String results = null;
					if (methodType == METHOD_POST) {
						results = requestPost(url, jsonData);
					} else {
						results = requestGet(url, jsonData);
					}
					// Matches the "-1" text that requestGet and requestPost return on an exception
					// or a non-200 status.
					if (String.valueOf(-1).equals(results)) {
						message.what = -1;
					} else {
						message.what = 1;
						message.obj = results;
					}
					message.sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}


	/**
	 * Each top-level key becomes one name/value pair, and getString turns numbers and booleans
	 * into text, e.g. {"id":5,"on":true} gives id=5 and on=true. Null or empty jsonData sends no
	 * parameters. Invalid JSON or any failure in the request is logged and yields "-1".
	 */
	public static String service(final String url,
								 final int methodType, final String jsonData) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (jsonData != null && !"".equals(jsonData)) {
				JSONObject jsonObject = new JSONObject(jsonData);
				Iterator<String> it = jsonObject.keys();
				while (it.hasNext()) {
					Object obj = it.next();
					String value = jsonObject.getString(obj.toString());
					params.add(new BasicNameValuePair(obj.toString(), value));
				}
			}
			HttpEntity httpEntity = HttpOperate.getEntity(url, params, methodType);
			return EntityUtils.toString(httpEntity);
		} catch (Exception e) {
			Log.e(TAG, "exception" + e.toString(), e);
		}
		return String.valueOf(-1);
	}


	/**
	 * Returns the body decoded as UTF-8 only for status 200. Any other status, including other 2xx
	 * codes, yields "-1", as does any exception.
	 */
	@SuppressWarnings("deprecation")
	public static String requestGet(String url, String jsonData) {

		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);
			httpClient = new DefaultHttpClient(httpParams);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT); // 设置连接超时时间
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT); // 设置请求超时时间
			// 设置验证规则
			AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
			authSchemeRegistry.register(AuthPolicy.DIGEST, new DigestSchemeFactory());

			Credentials credentials = new UsernamePasswordCredentials(USERNAME, PASSWORD);// 设置用户名和密码
			// These credentials are offered only to the host and port of the requested url.
			URI target = URI.create(url);
			// URI.getPort gives -1 when the url names no port, and AuthScope treats -1 as any port
			// on that host.
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(target.getHost(), target.getPort()), credentials);
			HttpGet request = new HttpGet(url);
			request.addHeader("Content-Type", "application/json;charset=utf-8;");
			// The JSON fields become the query string, e.g. {"id":"7","q":"a b"} appends
			// ?id=7&q=a+b. A JSON parse error only skips the query, and the bare url is still
			// requested.
			if (jsonData != null && !"".equals(jsonData)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					Iterator<String> it = jsonObject.keys();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					while (it.hasNext()) {
						Object obj = it.next();
						String value = jsonObject.getString(obj.toString());
						params.add(new BasicNameValuePair(obj.toString(), value));
					}

					String queryParam = EntityUtils.toString(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					URI uri = new URI(request.getURI().toString() + "?" + queryParam);
					request.setURI(uri);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
			HttpResponse response = httpClient.execute(request);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				return EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (Exception e) {
			Log.e(TAG, "exception" + e.toString(), e);
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager closes this call's connections. Each call
				// owns its own client, so no connection is shared between requests.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return String.valueOf(-1);
	}


	/**
	 * Sends jsonData unchanged as a UTF-8 JSON body; null or empty jsonData sends a POST with no
	 * body. The result follows the same rules as requestGet: the UTF-8 body on status 200,
	 * otherwise "-1".
	 */
	@SuppressWarnings("deprecation")
	public static String requestPost(String url, String jsonData) {
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);
			httpClient = new DefaultHttpClient(httpParams);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT); // 设置连接超时时间
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT); // 设置请求超时时间
			// 设置验证规则
			AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
			authSchemeRegistry.register(AuthPolicy.DIGEST, new DigestSchemeFactory());
			Credentials credentials = new UsernamePasswordCredentials(USERNAME, PASSWORD);// 设置用户名和密码
			URI target = URI.create(url);
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(target.getHost(), target.getPort()), credentials);

			HttpPost request = new HttpPost(url);
			request.addHeader("Content-Type", "application/json;charset=utf-8;");
			if (jsonData != null && !"".equals(jsonData)) {
				StringEntity stringEntity = new StringEntity(jsonData, HTTP.UTF_8);
				stringEntity.setContentEncoding(HTTP.UTF_8);
				stringEntity.setContentType("application/json;charset=utf-8;");
				request.setEntity(stringEntity);
			}

			HttpResponse response = httpClient.execute(request);
			int resultCode = response.getStatusLine().getStatusCode();

			if (resultCode == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				return EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return String.valueOf(-1);
	}
}
