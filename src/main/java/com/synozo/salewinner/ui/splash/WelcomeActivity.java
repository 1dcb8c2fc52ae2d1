/*
 * Shows the splash layout with the app's version name, fades it in, and picks the next screen when
 * the fade ends. It opens the guide when the stored version code differs from the running one;
 * otherwise it opens login or main, depending on whether a session string is saved. The activity
 * then finishes, so back does not return to it.
 */
package com.synozo.salewinner.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.SharePreferenceUtil;

/**
 * 应用程序快启动界面
 * @tag 快启动界面
 */
public class WelcomeActivity extends Activity {

	protected Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView so its findViewById calls find the views.
		setContentView(getLayout());
		mContext = this;
		initView();
	}
	
	/**
	 * 获取布局
	 * @return
	 */
	public int getLayout() {
		return R.layout.welcome_layout;
	}
	
	/**
	 * 初始化试图
	 */
	public void initView() {
		View splash = findViewById(R.id.welcome);
		TextView version = findViewById(R.id.version);
		version.setText("Current Version : " + AndroidUtils.getCurrentAppVersionName(this));
		//设置渐变动画
		Animation alphaAnimation = AnimationUtils.alphaAnimation(0.3f, 1.0f, 2000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFirstOpen()) {
					//如果第一次进入，则进入欢迎页
					SharePreferenceUtil.getInstance(mContext).setInt("version_code", AndroidUtils.getCurrentAppVersionCode(mContext));
					startActivity(new Intent(mContext, GuideActivity.class));
				} else {
					  //未登录进入登录界面，否则进入主界面
                    String session = SharePreferenceUtil.getInstance(mContext).getString("session", "");
                    if (TextUtils.isEmpty(session)) {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        startActivity(new Intent(mContext, MainActivity.class));
                    }
				}
				finish();
			}
		});
		// setAnimation only attaches the fade, which starts when the view is next drawn; the
		// navigation runs only from its end callback.
		splash.setAnimation(alphaAnimation);
	}
	
	/**
	 * 判断是否首次进入应用
	 * @return
	 */
	private boolean isFirstOpen() {
		int versionCode = SharePreferenceUtil.getInstance(mContext).getInt("version_code", 0);
		int currentVersionCode = AndroidUtils.getCurrentAppVersionCode(mContext);
		// True on a fresh install, where the stored default 0 is compared, and after each upgrade;
		// for example, stored 3 with current 4 shows the guide once more.
		return versionCode != currentVersionCode;
	}
}
