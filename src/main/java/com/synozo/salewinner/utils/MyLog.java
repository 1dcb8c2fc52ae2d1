/*
 * Forwards info messages to LogUtil under its default tag.
 */
package com.synozo.salewinner.utils;

public final class MyLog {

	private MyLog() {
	}

	public static void i(String msg) {
		LogUtil.i(msg);
	}
}
