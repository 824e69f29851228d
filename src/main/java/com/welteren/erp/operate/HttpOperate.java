/*
 * Sends GET or POST requests carrying JSON data and returns the response body as a string, with
 * the text "-1" (NETWORK_FAILED) standing for any failure. request runs requestPost or requestGet
 * on a new thread and reports to a Handler. requestGet turns the JSON's top-level keys into a URL
 * query, while requestPost sends the JSON as the body. Each call builds its own client with a 3
 * second connect and 5 second socket timeout, adds ErpConstants credentials when a username is
 * set, and shuts the client down in finally. service instead converts the JSON into name-value
 * pairs and hands them to another helper.
 */
package com.welteren.erp.operate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welteren.erp.constants.ErpConstants;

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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpOperate {

	private static final String TAG = HttpOperate.class.getSimpleName();

	/**
	 * REQUEST_SUCCESS and NETWORK_FAILED become Message.what codes; NETWORK_FAILED as text is also
	 * the failure value the request methods return.
	 */
	public static final int REQUEST_SUCCESS = 1;
	public static final int NETWORK_FAILED = -1;
	/**
	 * Only METHOD_POST selects a POST; any other value, METHOD_GET included, sends a GET.
	 */
	public static final int METHOD_POST = 2;
	public static final int METHOD_GET = 1;

	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置socket超时5秒钟
	private static final int CONNECT_TIMEOUT = 3 * 1000;// 设置连接超时3秒钟

	/**
	 * Returns at once; the result arrives later as a Message with what REQUEST_SUCCESS and obj the
	 * body string, or what NETWORK_FAILED with no obj.
	 */
	public static void request(final Handler handler, final String url, final int methodType, final String jsonData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// obtainMessage binds the message to this handler, so sendToTarget delivers it
					// on the handler's thread rather than this worker thread.
					Message message = handler.obtainMessage();
					message.what = NETWORK_FAILED;
					String result = "";
					if (methodType == HttpOperate.METHOD_POST) {
						result = requestPost(url, jsonData);
					} else {
						result = requestGet(url, jsonData);
					}
					// Both request methods signal failure by returning the text "-1", so the
					// comparison is against String.valueOf(NETWORK_FAILED).
					if (String.valueOf(NETWORK_FAILED).equals(result)) {
						message.what = NETWORK_FAILED;
					} else {
						message.what = REQUEST_SUCCESS;
						message.obj = result;
					}
					message.sendToTarget();
				} catch (Exception e) {
					// If anything throws before sendToTarget, such as a null handler, the error is
					// only logged and no message is sent.
					Log.e(TAG, e.toString());
				}
			}

		}).start();
	}

	/**
	 * Runs synchronously on the caller's thread. Each top-level JSON key becomes one name-value
	 * pair whose value is read with getString; null or empty jsonData sends no pairs. Invalid JSON
	 * or any request error is caught and yields "-1".
	 */
	public static String service(String url, int methodType, String jsonData) {
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			if (jsonData != null && !"".equals(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = object.getString(key.toString());
					param.add(new BasicNameValuePair(key.toString(), value));
				}
			}
			HttpEntity entity = com.welteren.core.utils.HttpOperate.getEntity(url, param,methodType);
			return EntityUtils.toString(entity);
		} catch (Exception e) {
			Log.e(TAG, "exception" + e.toString(), e);
			return String.valueOf(NETWORK_FAILED);
		}
	}

	/**
	 * Returns the UTF-8 body only for status 200; any other status or any exception falls through
	 * to the final "-1".
	 */
	public static String requestGet(String url, String jsondata) {
		DefaultHttpClient httpClient = null;
		try {

			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, REQUEST_TIMEOUT);
			httpClient = new DefaultHttpClient(params);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT);

			// Credentials are scoped to the URL's host and port; URI.getPort gives -1 when the URL
			// has no explicit port, which AuthScope treats as any port.
			if (ErpConstants.WELTEREN_USERNAME != null) {
				AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
				authSchemeRegistry.register("Digest", new DigestSchemeFactory());
				Credentials credentials = new UsernamePasswordCredentials(ErpConstants.WELTEREN_USERNAME,
						ErpConstants.WELTEREN_PASSWORD);
				URI target = URI.create(url);
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(target.getHost(), target.getPort()), credentials);
			}

			HttpGet get = new HttpGet(url);
			get.addHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8;");
			if (jsondata != null && !"".equals(jsondata)) {
				// Top-level keys become a form-encoded query in the order object.keys() yields
				// them, e.g. {"a":"1","b":"x y"} appends "?a=1&b=x+y". Malformed JSON is logged
				// and the GET goes out without a query.
				try {
					// 将JSON参数转为URL查询串
					JSONObject object = new JSONObject(jsondata);
					Iterator<String> iterator = object.keys();
					ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = object.getString(key.toString());
						values.add(new BasicNameValuePair(key.toString(), value));
					}
					String requestParam = EntityUtils.toString(new UrlEncodedFormEntity(values, HTTP.UTF_8));
					URI uri = new URI(get.getURI().toString() + "?" + requestParam);
					get.setURI(uri);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
			}

			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 如果为200即正常返回
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);// 取出返回字符串
			}
		} catch (Exception e) {
			Log.e(TAG, "exception" + e.toString(), e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return String.valueOf(NETWORK_FAILED);
	}

	/**
	 * Sends jsondata unchanged as a UTF-8 JSON body; when it is null or empty the POST goes out
	 * with no entity. As with GET, only status 200 returns the body and everything else returns
	 * "-1".
	 */
	public static String requestPost(String url, String jsondata) {
		DefaultHttpClient httpClient = null;
		try {

			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, REQUEST_TIMEOUT);
			httpClient = new DefaultHttpClient(params);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT);

			if (ErpConstants.WELTEREN_USERNAME != null) {
				AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
				authSchemeRegistry.register("Digest", new DigestSchemeFactory());
				Credentials credentials = new UsernamePasswordCredentials(ErpConstants.WELTEREN_USERNAME,
						ErpConstants.WELTEREN_PASSWORD);
				URI target = URI.create(url);
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(target.getHost(), target.getPort()), credentials);
			}

			HttpPost post = new HttpPost(url);
			post.addHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8;");
			if (jsondata != null && !"".equals(jsondata)) {
				StringEntity entity = new StringEntity(jsondata, HTTP.UTF_8);
				entity.setContentEncoding(HTTP.UTF_8);
				entity.setContentType("application/json;charset=utf-8;");
				post.setEntity(entity);
			}

			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 如果为200即正常返回
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);// 取出返回字符串
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			// Runs after a successful return as well, once the body has been copied into a string,
			// so every client built here is released.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return String.valueOf(NETWORK_FAILED);
	}

}
