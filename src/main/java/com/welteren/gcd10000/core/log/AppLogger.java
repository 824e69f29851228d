/*
 * Filters log output by one process-wide threshold and passes what gets through to
 * android.util.Log. The threshold is a volatile field, so a setLevel call on one thread is seen by
 * logging calls on every other thread. Each output method asks isLoggable first. The short names
 * d, log and e only delegate to the level methods, and String.valueOf turns a null message into
 * the text "null".
 */
package com.welteren.gcd10000.core.log;

import android.util.Log;

/**
 * SDK log output. Levels follow DevicesManage: VERBOSE 1, DEBUG 2, INFO 3, WARN 4, ERROR 5,
 * Nothing 6. A message is written when its level is at least the level set by setLevel; level 6
 * silences everything.
 */
public class AppLogger {
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int NOTHING = 6;

	private static volatile int level = VERBOSE;

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static int getLevel() {
		return level;
	}

	/**
	 * With the threshold at WARN (4), info at 3 is dropped and error at 5 passes; at NOTHING (6)
	 * the first test fails, so even a message of level 6 is dropped.
	 */
	public static boolean isLoggable(int msgLevel) {
		return level < NOTHING && msgLevel >= level;
	}

	public static void verbose(String tag, String msg) {
		if (isLoggable(VERBOSE)) Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (isLoggable(DEBUG)) Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (isLoggable(INFO)) Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (isLoggable(WARN)) Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		if (isLoggable(ERROR)) Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (isLoggable(ERROR)) Log.e(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		error(tag, msg, tr);
	}
}
