/*
 * Thin wrappers over android.util.Log at the info and debug levels.
 */
package com.synozo.salewinner.utils;

import android.util.Log;

public final class LogUtil {

	/**
	 * Tag used by the one-argument overloads.
	 */
	private static final String TAG = "salewinner";

	private LogUtil() {
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
