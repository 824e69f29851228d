package com.welteren.gcd10000.core.util;

import com.welteren.gcd10000.core.log.AppLogger;

/**
 * Byte packing for the device framing. Little-endian throughout, as PublicFunction reads it:
 * intToBytes(0xFF0001A3) gives {A3, 01, 00, FF}.
 */
public class ByteUtils {

	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) value;
		b[1] = (byte) (value >>> 8);
		b[2] = (byte) (value >>> 16);
		b[3] = (byte) (value >>> 24);
		return b;
	}

	public static byte[] shortToBytes(short value) {
		byte[] b = new byte[2];
		b[0] = (byte) value;
		b[1] = (byte) (value >>> 8);
		return b;
	}

	/** Reads b[0] (low) and b[1] (high); null or shorter arrays give 0. */
	public static short bytesToShort(byte[] b) {
		if (b == null || b.length < 2) {
			return 0;
		}
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}

	/** Logs msg at the given level (AppLogger levels; 5 and above are errors). */
	public static void log(int level, String tag, String msg) {
		log(level, tag, msg, null);
	}

	public static void log(int level, String tag, String msg, Throwable tr) {
		if (!AppLogger.isLoggable(Math.min(level, AppLogger.ERROR))) {
			return;
		}
		if (level >= AppLogger.ERROR) {
			AppLogger.error(tag, msg, tr);
		} else if (level == AppLogger.WARN) {
			AppLogger.warn(tag, msg);
		} else if (level == AppLogger.INFO) {
			AppLogger.info(tag, msg);
		} else if (level == AppLogger.DEBUG) {
			AppLogger.debug(tag, msg);
		} else {
			AppLogger.verbose(tag, msg);
		}
	}
}
