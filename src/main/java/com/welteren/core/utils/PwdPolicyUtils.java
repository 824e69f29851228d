package com.welteren.core.utils;

import java.security.MessageDigest;

/** Password digests for the device login. */
public class PwdPolicyUtils {

	/** MD5 of the UTF-8 text as 32 lower-case hex digits ("" for null). */
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
