package com.synozo.salewinner.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.synozo.salewinner.ui.login.LoginActivity;

/**
 * One page of the guide. A page builds its views in init and plays its animation in startAnim each
 * time it is shown.
 */
public abstract class BaseGuideViewPager extends FrameLayout {

	protected Context mContext;

	public BaseGuideViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public BaseGuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BaseGuideViewPager(Context context) {
		super(context);
		mContext = context;
		init();
	}

	protected void init() {
	}

	public abstract void startAnim();

	/**
	 * Ends the guide: opens the login screen and closes the guide.
	 */
	protected void accessLoginActivity() {
		mContext.startActivity(new Intent(mContext, LoginActivity.class));
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}
