package com.welteren.gcd10000.core.entity;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client and login state for the cloud storage (OBS) sale server.
 */
public class ObsOkhttpManager {
	public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.build();
	public static String token = "";
	/** The app's id on the ERP platform (the same placeholder DeviceObsFragment sends). */
	public static String erpSn = "ERP_APP_ID_PLACEHOLDER";
	/** The signed-in account and its password (set by LoginActivity, cleared by UserLogout). */
	public static String userName = "";
	public static String account = "";
	public static String passwd = "";
	/** Sale and store servers; ObsServerApi.setServer fills the fomal* pair, testIp* wins when set. */
	public static String testIpObsUrl = "";
	public static String testIpStoreUrl = "";
	public static String fomalSaleDomainUrl = "";
	public static String fomalStoreDomainUrl = "";
	/** Path of the token login on the sale server. */
	public static final String LOGIN_PATH = "/sale-server/api/v1/user/app/login";

	/**
	 * Logs in to the sale server (blocking) and returns the token, or "" when the server is not
	 * set, cannot be reached or refuses. Reply: {"code":200,"data":{"token":"..."}} or
	 * {"token":"..."}.
	 */
	public static String getLoginToken(String sn, String user, String pwd) {
		String host = testIpObsUrl != null && testIpObsUrl.length() > 0 ? testIpObsUrl : fomalSaleDomainUrl;
		if (host == null || host.length() == 0) {
			return "";
		}
		try {
			JSONObject body = new JSONObject();
			body.put("erpSn", sn);
			body.put("userName", user);
			body.put("password", pwd);
			Request request = new Request.Builder()
					.url(host + LOGIN_PATH)
					.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
					.build();
			Response response = okHttpClient.newCall(request).execute();
			try {
				if (!response.isSuccessful() || response.body() == null) {
					return "";
				}
				JSONObject ret = new JSONObject(response.body().string());
				JSONObject data = ret.optJSONObject("data");
				String t = data != null ? data.optString("token", "") : ret.optString("token", "");
				return t == null ? "" : t;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
