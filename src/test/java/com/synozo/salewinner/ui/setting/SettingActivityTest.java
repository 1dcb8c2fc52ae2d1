/*
 * Tests the settings screen after open() logs in: sending feedback with and without text, the
 * intents started by the two lock rows, and logout followed by a fresh login. The logout test sets
 * a city, two customer reminders of different types and a gesture pattern. It then checks that the
 * session and the city are cleared, drives the login screen, and waits for alert sync before
 * checking which reminder became a local alarm.
 */
package com.synozo.salewinner.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.alarm.Alarm;
import com.synozo.salewinner.alarm.Alarms;
import com.synozo.salewinner.bean.FeedBackBean;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

public class SettingActivityTest extends AppTestBase {

	/**
	 * Logs in before building the activity, so the screen starts with a session.
	 */
	private SettingActivity open() throws Exception {
		logIn("13500000001", "pass123");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void feedbackIsSentAndListed() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_feedback_send).performClick();
		// Sending with no text only shows a toast.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.setting_feedback_content)).setText("希望增加导出功能");
		activity.findViewById(R.id.setting_feedback_send).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.setting_feedback_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list fills after the asynchronous send, so the test polls until it holds the
				// one entry.
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("希望增加导出功能", ((FeedBackBean) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void theLockRowsStartItsChangeAndTurnOffFlows() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_lock_change).performClick();
		// Each intent is taken right after its click, because getNextStartedActivity hands out
		// started intents in order and consumes them.
		Intent change = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.setting_lock_off).performClick();
		Intent off = shadowOf(activity).getNextStartedActivity();
		assertEquals(LockSetupActivity.class.getName(), change.getComponent().getClassName());
		// lock_action_key tells the flows apart: 2 for change and 1 for turning off, with 0 as the
		// default if the extra were missing.
		assertEquals(2, change.getIntExtra("lock_action_key", 0));
		assertEquals(1, off.getIntExtra("lock_action_key", 0));
	}

	@Test
	public void logOutClearsTheSessionAndTheNextLoginReArmsThePhoneAlarms() throws Exception {
		SettingActivity activity = open();
		// Setting a city first lets the logout check show that user_city goes back to 0.
		call("user/editUser", "cityId", "1");
		String phoneAlarm = addCustomer("张三", "13900000001");
		// The customer whose reminder has remindType 2 must get an alarm, and the one with
		// remindType 1 must get none.
		call("customer/editRemind", "id", phoneAlarm, "beforeRemindType", "0", "remindType", "2", "remindTime", "2031-06-18 14:30", "remindRemark", "1");
		String message = addCustomer("李四", "13900000002");
		call("customer/editRemind", "id", message, "beforeRemindType", "0", "remindType", "1", "remindTime", "2031-06-18 15:00", "remindRemark", "1");
		// A stored gesture pattern is set before logout; after logging in again the test still
		// expects MainActivity to follow the login screen.
		SettingSwitchControl.getInstance(RuntimeEnvironment.getApplication()).setString("gesture_pattern_key", "0125");
		activity.findViewById(R.id.setting_logout).performClick();
		assertEquals("", prefs().getString("session", ""));
		assertEquals(0, prefs().getInt("user_city", 0));

		final LoginActivity login = follow(activity, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_phone)).setText("13500000001");
		((EditText) login.findViewById(R.id.login_pwd)).setText("pass123");
		login.findViewById(R.id.login).performClick();
		waitUntil(login::isFinishing);
		follow(login, MainActivity.class);
		// is_sync_alerts turns true once reminders are synced into alarms, so the alarms are read
		// only after that.
		waitUntil(() -> prefs().getBoolean("is_sync_alerts", false));
		// The alarm is looked up under the customer id parsed as an int.
		Alarm alarm = Alarms.getAlarm(RuntimeEnvironment.getApplication(), Integer.parseInt(phoneAlarm));
		assertTrue(alarm.enabled);
		// alarm.time must equal the reminder time parsed with the same pattern in the default time
		// zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-06-18 14:30").getTime(), alarm.time);
		assertTrue(alarm.label.contains("打电话"));
		assertNull(Alarms.getAlarm(RuntimeEnvironment.getApplication(), Integer.parseInt(message)));
	}
}
