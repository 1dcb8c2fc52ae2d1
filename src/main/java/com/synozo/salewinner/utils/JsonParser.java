/*
 * Parses JSON results of speech dictation into plain text with fastjson.
 */
package com.synozo.salewinner.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class JsonParser {

	private JsonParser() {
	}

	/**
	 * Turns a dictation result ({"ws":[{"cw":[{"w":"..."}]}, ...]}) into text: the first candidate
	 * word of every ws entry, joined.
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		// Null input, or a result without ws, gives an empty string.
		JSONObject result = json == null ? null : JSON.parseObject(json);
		JSONArray words = result == null ? null : result.getJSONArray("ws");
		if (words == null) {
			return "";
		}
		for (int i = 0; i < words.size(); i++) {
			// Entries with a missing or empty cw list add nothing, so words 你, none and 好 join to
			// 你好.
			JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
			if (candidates != null && !candidates.isEmpty()) {
				String word = candidates.getJSONObject(0).getString("w");
				if (word != null) {
					text.append(word);
				}
			}
		}
		return text.toString();
	}
}
