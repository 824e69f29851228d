package com.welteren.core.utils;

import java.util.regex.Pattern;

/** Input checks against a regular expression. */
public class ValidateUtil {

	/** True when the whole text matches regex; false for null text. */
	public static boolean check(String regex, String text) {
		if (text == null || regex == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(text).matches();
	}
}
