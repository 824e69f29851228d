package com.welteren.gcd10000.core.util;

import com.welteren.gcd10000.core.log.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes recording files (.prv). Errors are logged and not thrown, so a failed open gives null
 * and writes or closes on null do nothing.
 */
public class RecordFileWriter {
	private static final String TAG = "RecordFileWriter";

	/** Opens (and truncates) path for writing, creating its parent directories. */
	public static BufferedOutputStream openOutput(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			return new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			AppLogger.error(TAG, "open " + path + " failed: " + e);
			return null;
		}
	}

	public static void write(BufferedOutputStream out, byte[] data, int offset, int length) {
		if (out == null || data == null || length <= 0) {
			return;
		}
		try {
			out.write(data, offset, length);
		} catch (IOException | IndexOutOfBoundsException e) {
			AppLogger.error(TAG, "write failed: " + e);
		}
	}

	public static void close(BufferedOutputStream out) {
		if (out == null) {
			return;
		}
		try {
			out.flush();
		} catch (IOException e) {
			AppLogger.error(TAG, "flush failed: " + e);
		}
		try {
			out.close();
		} catch (IOException e) {
			AppLogger.error(TAG, "close failed: " + e);
		}
	}
}
