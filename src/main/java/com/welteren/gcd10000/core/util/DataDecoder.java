package com.welteren.gcd10000.core.util;

/**
 * Named by DevicesManage.decodeServerData ("old server data"), which nothing in the program calls.
 * How that data is encoded is not in the source, so no decoder is written here: decode throws.
 */
public class DataDecoder {

	public static String decode(String data, String key) {
		throw new UnsupportedOperationException("DataDecoder.decode: no decoder for this data");
	}
}
