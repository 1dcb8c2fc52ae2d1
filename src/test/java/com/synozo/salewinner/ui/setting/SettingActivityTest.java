package com.synozo.salewinner.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.FeedBackBean;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;
import com.synozo.salewinner.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class SettingActivityTest extends AppTestBase {

	private SettingActivity open() throws Exception {
		logIn("13500000001", "pass123");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void feedbackIsSentAndListed() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_feedback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.setting_feedback_content)).setText("希望增加导出功能");
		activity.findViewById(R.id.setting_feedback_send).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.setting_feedback_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("希望增加导出功能", ((FeedBackBean) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void theLockRowsStartItsChangeAndTurnOffFlows() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_lock_change).performClick();
		Intent change = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.setting_lock_off).performClick();
		Intent off = shadowOf(activity).getNextStartedActivity();
		assertEquals(LockSetupActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(2, change.getIntExtra("lock_action_key", 0));
		assertEquals(1, off.getIntExtra("lock_action_key", 0));
	}

	@Test
	public void logOutClearsTheSessionForLogin() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_logout).performClick();
		assertEquals("", prefs().getString("session", ""));
		assertEquals(0, prefs().getInt("user_city", 0));
		follow(activity, LoginActivity.class);
	}
}
