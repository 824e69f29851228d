package com.welteren.core.utils;

import android.content.Context;

/**
 * Byte and screen helpers. Byte order is little-endian, as the SDK frames are written
 * (ByteUtils.intToBytes): the first byte is the lowest.
 */
public class PublicFunction {

	/** The int at b[off..off+3], b[off] lowest. */
	public static int byteToInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	/**
	 * The value of b[from..to], b[from] lowest, sign-extended from b[to]: getLong({A3,01,00,FF},0,3)
	 * is -16776797 (0xFF0001A3).
	 */
	public static long getLong(byte[] b, int from, int to) {
		long v = b[to];
		for (int i = to - 1; i >= from; i--) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
