/*
 * Builds a GET or POST request with form-encoded UTF-8 parameters on a new DefaultHttpClient for
 * each call, runs it and returns the response body. A status outside 200..299 throws. The body is
 * buffered in memory before the client's connections are shut down, so the caller can still read
 * it afterwards.
 */
package com.welteren.core.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Form-encoded HTTP requests for the ERP helpers (com.welteren.erp.operate.HttpOperate.service,
 * MyHttpOperate): the parameters go in the query (GET) or the body (POST).
 */
public class HttpOperate {
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	/**
	 * 3 s to connect and 5 s of read silence before the request fails.
	 */
	private static final int CONNECT_TIMEOUT = 3 * 1000;
	private static final int SO_TIMEOUT = 5 * 1000;

	/** Sends the request and returns the response entity; throws when the request fails. */
	public static HttpEntity getEntity(String url, List<NameValuePair> params, int methodType) throws Exception {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpUriRequest request;
		if (methodType == METHOD_POST) {
			HttpPost post = new HttpPost(url);
			if (params != null && !params.isEmpty()) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			request = post;
		} else {
			String query = "";
			if (params != null && !params.isEmpty()) {
				// Joins with "&" when the url already has a query: "a?x=1" with name=v gives
				// "a?x=1&name=v".
				query = (url.contains("?") ? "&" : "?") + EntityUtils.toString(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			request = new HttpGet(url + query);
		}
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES) {
				throw new Exception("HTTP request failed with status " + status);
			}
			// Reads the whole body now, because the finally block below closes the connection it
			// would otherwise be read from.
			return new BufferedHttpEntity(response.getEntity());
		} finally {
			// Runs on success, on a bad status and on an I/O failure alike.
			client.getConnectionManager().shutdown();
		}
	}
}
