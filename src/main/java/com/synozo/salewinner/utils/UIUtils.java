/*
 * View helpers: typed lookups, trimmed text reads and toasts, the toast delegating to
 * AndroidUtils.
 */
package com.synozo.salewinner.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class UIUtils {

	private UIUtils() {
	}

	public static <T extends View> T findView(View parent, int id) {
		// T is unchecked: asking for the wrong view type fails with ClassCastException where the
		// result is assigned.
		return parent.findViewById(id);
	}

	public static <T extends View> T findView(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** The view's text as a String, trimmed. */
	public static String getViewText(TextView view) {
		return view.getText().toString().trim();
	}

	public static void showToast(Context context, String msg) {
		AndroidUtils.showToastMsg(context, msg);
	}
}
