/*
 * Static helpers over Android services: toasts, connectivity, placing phone calls, dp-to-pixel
 * conversion, and this app's own version name and code, both read through getPackageInfo.
 */
package com.synozo.salewinner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public final class AndroidUtils {

	private AndroidUtils() {
	}

	/** Shows a short toast; an empty or null message shows nothing. */
	public static void showToastMsg(Context context, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, which counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Places the call at once (needs the CALL_PHONE permission). */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds instead of truncating: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 px.
		return (int) (dp * density + 0.5f);
	}

	public static String getCurrentAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getCurrentAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Looks up this app's own package with no extra flags; a failed lookup gives null, which the
	 * version getters turn into "" and 0.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
