/*
 * Tests the overdue settings screen, which shows one seek bar, day tip and switch per level and
 * submits them to the server. The first test waits for the saved settings to load, moves the A bar
 * and turns the C rule off. It then submits and reads the stored values back from the server. The
 * second test makes the initial load fail and checks that a submit then sends the days the
 * untouched bars show.
 */
package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.config.HttpConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class OutdateSettingActivityTest extends AppTestBase {

	@Test
	public void changeTheDaysOfARuleAndTurnAnotherOff() throws Exception {
		logIn("13800006001", "pass123");
		final OutdateSettingActivity activity = Robolectric.buildActivity(OutdateSettingActivity.class).setup().get();
		final TextView tipB = (TextView) activity.findViewById(R.id.txt_tip2);
		// Loading is asynchronous; once the B tip shows 7 days, the server's settings have reached
		// the screen.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tipB.getText().toString().equals("7天及以上未跟踪");
			}
		});
		// The B bar sits at progress 4 for 7 days, while the A bar at progress 4 shows 5 days, so
		// progress does not map to days the same way on every bar.
		assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekBar2)).getProgress());

		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(4);
		assertEquals("5天及以上未跟踪", ((TextView) activity.findViewById(R.id.txt_tip1)).getText().toString());
		// Turning switch3 off hides the C rule's day row, and the rule is saved as cswitch 0.
		activity.findViewById(R.id.switch3).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.l_day_tip3).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_customer_timeout_setting_submit);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// Expected after the submit: aday 5 from the moved bar, bday 7 and cday 15 unchanged, A
		// and B rules on, C off.
		JSONObject saved = call("customer/getTimeoutSetting").getJSONObject("data");
		assertEquals("5 7 15 1 1 0", saved.getIntValue("aday") + " " + saved.getIntValue("bday") + " " + saved.getIntValue("cday") + " "
				+ saved.getIntValue("aswitch") + " " + saved.getIntValue("bswitch") + " " + saved.getIntValue("cswitch"));
	}

	@Test
	public void aSubmitWhenTheSettingsDidNotLoadSendsTheDaysTheBarsShow() throws Exception {
		logIn("13800006002", "pass123");
		// The URL points at port 1 on the loopback address only while the activity is built, so
		// the settings request made then does not reach the test server. Restoring it before the
		// submit lets the save get through.
		String server = HttpConfig.SERVERURL;
		HttpConfig.SERVERURL = "http://127.0.0.1:1/";
		final OutdateSettingActivity activity = Robolectric.buildActivity(OutdateSettingActivity.class).setup().get();
		HttpConfig.SERVERURL = server;
		// With nothing loaded, the B tip shows the bar's default of 3 days.
		assertEquals("3天及以上未跟踪", ((TextView) activity.findViewById(R.id.txt_tip2)).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.action_customer_timeout_setting_submit);
		waitUntil(() -> activity.isFinishing());
		JSONObject saved = call("customer/getTimeoutSetting").getJSONObject("data");
		// The submitted days are those the untouched bars show: 1, 3 and 5.
		assertEquals("1 3 5", saved.getIntValue("aday") + " " + saved.getIntValue("bday") + " " + saved.getIntValue("cday"));
	}
}
