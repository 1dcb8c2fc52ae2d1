package com.synozo.salewinner.utils;

import java.util.Map;

/**
 * Reads values of maps parsed from JSON, whatever type the parser gave them.
 */
public final class MapUtil {

	private MapUtil() {
	}

	/** The value as an int; 0 when absent or not a number. */
	public static int getInt(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The value as text (JSON text for nested arrays and objects); null when absent. */
	public static String getString(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
