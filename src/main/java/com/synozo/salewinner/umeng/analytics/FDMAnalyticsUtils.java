package com.synozo.salewinner.umeng.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports page views and events to Umeng analytics. A page is named by its activity class.
 */
public class FDMAnalyticsUtils {

	private final Context context;

	public FDMAnalyticsUtils(Context context) {
		this.context = context;
	}

	public void onPageStart(Activity activity) {
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());
	}

	public void onPageEnd(Activity activity) {
		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
	}

	public void onResume() {
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		MobclickAgent.onPause(context);
	}

	public void onEvent(String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
