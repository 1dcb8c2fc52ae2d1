/*
 * Drives the push-notification receiver against the server's system messages for a logged-in user.
 * message reads a message fresh from sysMessage/childList on every call, so waitUntil can poll its
 * readStatus. open simulates a tap on a notification and returns the activity that tap started.
 * The tests check which screen and extras each custom type leads to, and which opens mark the
 * message read (readStatus 2) on the server.
 */
package com.synozo.salewinner.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;
import com.synozo.salewinner.ui.user.WorkReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class JpushReceiverTest extends AppTestBase {

	@Before
	public void logInFirst() throws Exception {
		logIn("13800008101", "secret81");
	}

	/** The system message with this flag (4 the day report is ready, 5 the week report) as the server holds it now. */
	private JSONObject message(int flag) throws Exception {
		// This is a linear scan where the first match with the flag wins; a missing flag fails the
		// test rather than returning null.
		for (Object m : call("sysMessage/childList", "type", "1").getJSONObject("data").getJSONArray("list")) {
			if (((JSONObject) m).getIntValue("flag") == flag) {
				return (JSONObject) m;
			}
		}
		throw new AssertionError("no message " + flag);
	}

	/** The user opens a pushed notification with this custom extra; answers what it started. */
	private Intent open(int type, String msgId, String customerId) {
		// The custom extra is a JSON string holding the notification type, the message id and the
		// customer id, which the receiver reads back.
		String extra = new JSONObject().fluentPut("type", type).fluentPut("msgId", msgId).fluentPut("customerId", customerId).toJSONString();
		JPushInterface.notificationOpened(RuntimeEnvironment.getApplication(), type, "push-" + type, extra);
		// Idling the main looper runs the receiver's posted work before the next started activity
		// is read; a null result means no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aDayReportNotificationOpensTheDayReportsAndIsMarkedRead() throws Exception {
		String id = message(4).getString("id");
		// The notification starts the app again: the stored session marks the message read.
		HttpUtil.setAutoSession("");
		Intent started = open(2, id, "");
		assertEquals(WorkReportActivity.class.getName(), started.getComponent().getClassName());
		// curItem 0 selects the day reports.
		assertEquals(0, started.getIntExtra("curItem", -1));
		waitUntil(() -> message(4).getIntValue("readStatus") == 2);
		// A new user starts with two unread messages, so reading one leaves one.
		assertEquals(1, call("sysMessage/notReadCount").getIntValue("data"));
	}

	@Test
	public void eachTypeOpensItsScreenAndOnlyTheFirstLeavesTheMessageUnread() throws Exception {
		String customerId = addCustomer("张三", "13900008101");
		String first = message(4).getString("id");
		String other = message(5).getString("id");
		// Type 1 starts nothing, and the later checks show it also leaves its message unread.
		assertNull(open(1, first, customerId));
		// Type 3 lands on the week reports at curItem 1.
		assertEquals(1, open(3, other, customerId).getIntExtra("curItem", -1));
		// Types 4, 5 and 6 each open the customer's detail on its first tab, with the customerId
		// taken from the extra.
		for (int type = 4; type <= 6; type++) {
			Intent detail = open(type, other, customerId);
			assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(customerId, detail.getStringExtra("customerId"));
			assertEquals(0, detail.getIntExtra("tabIndex", -1));
		}
		Intent main = open(7, other, customerId);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Type 7 opens the main screen with currentIndex 1.
		assertEquals(1, main.getIntExtra("currentIndex", -1));
		waitUntil(() -> message(5).getIntValue("readStatus") == 2);
		// Only the type-1 open used the day report's id, so that message keeps readStatus 1, while
		// the week report opened by types 3 to 7 reaches 2.
		assertEquals(1, message(4).getIntValue("readStatus"));
	}
}
