/*
 * Converts numbers, characters and dotted IPv4 strings into hexadecimal text in several different
 * layouts.
 */
package com.velleno.rasa.utils;

public class DataTypeExchange {

	/**
	 * Formats as two little-endian bytes. 0x1F4 (500) gives "1F4", then "F401"; 0x1234 gives
	 * "3412". Short values are left-padded first: 0xAB gives "00AB", then "AB00".
	 */
	public static String intToHex(int n) {
		String s = Integer.toHexString(n).toUpperCase();
		if (s.length() < 3) {
			s = "00" + s;
		}
		if (s.length() == 3) {
			String temp = s.substring(0, 1);
			String temp2 = s.substring(1, 3);
			s = "0" + temp + temp2;
		}
		// Results longer than four digits skip the swap, so 0x12345 stays "12345".
		if (s.length() == 4) {
			String temp = s.substring(0, 2);
			String temp2 = s.substring(2, 4);
			s = temp2 + temp;
		}
		return s.toUpperCase();
	}

	public static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			// Each char is written in lowercase and without padding, so A followed by a newline
			// becomes "41a", and the width per char varies.
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}


	public static String ipToHex1(String s) {
		if (s == null)
			return "";
		String arr[] = s.split("[.]");
		StringBuffer sb = new StringBuffer();
		for (String string : arr) {
			int a = Integer.parseInt(string);
			sb.append(Integer.toHexString(a));
		}
		return sb.toString();
	}

	public static String ipToHex(String ip) {
		if (ip == null) {
			return null;
		}
		// 分割ip段
		String[] str = ip.split("\\.");
		StringBuffer sb = new StringBuffer();
		// 进制转换
		for (int i = str.length - 1; i > -1; i--) {
			String tem = Integer.toHexString(Integer.parseInt(str[i]));
			if (tem.length() < 2) {
				tem = "0" + tem;
			}
			sb.append(tem);
		}

		return sb.toString().toUpperCase();
	}


}
