/*
 * Typed reads and writes of string, int and boolean settings, each write committed with apply.
 */
package com.synozo.salewinner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings of the app live in one SharedPreferences file. Setting a null string removes the key.
 */
public class SharePreferenceUtil {

	private static final String PREFS_NAME = "salewinner";

	private final SharedPreferences prefs;

	private SharePreferenceUtil(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharePreferenceUtil getInstance(Context context) {
		// Each call builds a new wrapper; all wrappers read the same file, so no instance state
		// needs sharing.
		return new SharePreferenceUtil(context);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void setString(String key, String value) {
		if (value == null) {
			// apply updates memory at once and writes to disk in the background; later reads of a
			// removed key return their default.
			prefs.edit().remove(key).apply();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
