/*
 * Checks text for JSON content with fastjson.
 */
package com.synozo.salewinner.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class StringUtils {

	private StringUtils() {
	}

	/** True when the text is a JSON object. */
	public static boolean isJson(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		try {
			// Arrays and plain values parse but are not objects, so they give false.
			return JSON.parse(text) instanceof JSONObject;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
