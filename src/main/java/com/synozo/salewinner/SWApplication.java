package com.synozo.salewinner;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synozo.salewinner.bean.UserInfo;
import com.synozo.salewinner.service.PhoneInterceptService;
import com.synozo.salewinner.ui.gesture.LockScreenReceiver;

/**
 * Holds the logged-in user's profile and the gesture-lock flag for the whole process. On start it
 * sets up the image loader and the lock receiver, then announces the start so the lock can come on,
 * and starts the after-call service.
 */
public class SWApplication extends Application {

	public static Context globalContext;

	private UserInfo userInfo = new UserInfo();
	private boolean locked = false;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(LockScreenReceiver.APP_START);
		filter.addAction(LockScreenReceiver.ACTION_LOCK_TIME);
		registerReceiver(new LockScreenReceiver(this), filter);
		sendBroadcast(new Intent(LockScreenReceiver.APP_START));
		startService(new Intent(this, PhoneInterceptService.class));
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
