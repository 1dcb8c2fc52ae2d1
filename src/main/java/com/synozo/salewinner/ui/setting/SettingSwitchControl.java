/*
 * Passes typed reads and writes of settings straight to the SharePreferenceUtil of the given
 * context, and reads the two after-call switches under fixed keys.
 */
package com.synozo.salewinner.ui.setting;

import android.content.Context;

import com.synozo.salewinner.utils.SharePreferenceUtil;

/**
 * The switches and values of the settings: gesture lock, after-call prompts, e-mail history.
 */
public class SettingSwitchControl {

	private final SharePreferenceUtil preferences;

	private SettingSwitchControl(Context context) {
		preferences = SharePreferenceUtil.getInstance(context);
	}

	/**
	 * Builds a new wrapper on each call and caches nothing; each wrapper holds only the
	 * SharePreferenceUtil it got from the context.
	 */
	public static SettingSwitchControl getInstance(Context context) {
		return new SettingSwitchControl(context);
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	/** A null value removes the key. */
	public void setString(String key, String value) {
		preferences.setString(key, value);
	}

	public boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		preferences.setBoolean(key, value);
	}

	public int getInt(String key, int def) {
		return preferences.getInt(key, def);
	}

	/**
	 * Both after-call switches read as on until a value has been stored under their key.
	 */
	public boolean isSwitchAddCustomerRemindOpen() {
		return preferences.getBoolean("add_customer_after_call", true);
	}

	public boolean isSwitchAddRecordRemindOpen() {
		return preferences.getBoolean("add_record_after_call", true);
	}
}
