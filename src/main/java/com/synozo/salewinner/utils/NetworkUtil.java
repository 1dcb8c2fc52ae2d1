/*
 * Reports whether an active network is connected, delegating to AndroidUtils.isNetworkValid.
 */
package com.synozo.salewinner.utils;

import android.content.Context;

public final class NetworkUtil {

	private NetworkUtil() {
	}

	public static boolean isAccessNetwork(Context context) {
		return AndroidUtils.isNetworkValid(context);
	}
}
