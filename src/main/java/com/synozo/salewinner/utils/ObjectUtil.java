/*
 * Creates an empty HashMap whose types are inferred at the call.
 */
package com.synozo.salewinner.utils;

import java.util.HashMap;

public final class ObjectUtil {

	private ObjectUtil() {
	}

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
