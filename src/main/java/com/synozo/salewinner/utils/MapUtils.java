package com.synozo.salewinner.utils;

public final class MapUtils {

	private MapUtils() {
	}

	/**
	 * Trims a located name and drops a trailing "市" ("上海市" gives "上海"); a full address keeps
	 * its text. Null gives null.
	 */
	public static String formatCity(String name) {
		if (name == null) {
			return null;
		}
		String city = name.trim();
		if (city.length() > 1 && city.endsWith("市")) {
			city = city.substring(0, city.length() - 1);
		}
		return city;
	}
}
