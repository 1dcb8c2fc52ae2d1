/*
 * Exercises the message centre as it is reached from the main screen's my-space tab, logging in
 * before each test. openFromMySpace clicks through to the message button and builds the started
 * intent as its own activity. messages finds a tab's list in the pager fragment and waits for its
 * item count, and open clicks a row, keeps the started intent and waits until that row is marked
 * read. Tests seed data through server calls, then check which screen each kind of message opens,
 * the unread count per tab, and that both tabs load again after the activity is recreated.
 */
package com.synozo.salewinner.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.MessageBean;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;
import com.synozo.salewinner.ui.customer.CustomersListActivity;
import com.synozo.salewinner.ui.user.WorkReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageManagerActivityTest extends AppTestBase {

	/**
	 * One day in milliseconds, used to build tomorrow's date and to move the server clock.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void logInFirst() throws Exception {
		logIn("13800000011", "secret1");
	}

	/** The message centre as the my-space tab's message button opens it. */
	private ActivityController<MessageManagerActivity> openFromMySpace() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.v_self).performClick();
		// Waiting for the unread tip ensures the space tab has loaded before its message button is
		// tapped.
		waitUntil(() -> main.findViewById(R.id.v_msgtip).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.icon_1).performClick();
		// Robolectric does not launch the next activity, so its intent is read from the shadow and
		// the activity is built from it explicitly.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageManagerActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MessageManagerActivity.class, next).setup();
	}

	/** A tab's list once it holds count messages (row 0 is the pull-to-refresh header, a footer follows). */
	private ListView messages(MessageManagerActivity activity, int tab, final int count) throws Exception {
		// The tag follows the pattern FragmentPagerAdapter uses for its pages, "android:switcher:"
		// plus the pager id plus the item id, so each tab's fragment is found without going
		// through the adapter.
		final ListView list = ((PullToRefreshListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_c + ":" + tab).getView().findViewById(R.id.list)).getRefreshableView();
		// The header wrapper also counts the header and footer rows, so only the wrapped adapter's
		// count is compared with the number of messages.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		return list;
	}

	/** Opens the message of a row and answers what it started, once the message is marked read. */
	private Intent open(MessageManagerActivity activity, ListView list, final int row) throws Exception {
		// Positions count the header, so row 1 is the first message.
		list.performItemClick(null, row, row);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The intent is captured first, and the wait then lets the asynchronous read-status update
		// land before the caller checks the row.
		waitUntil(() -> ((MessageBean) list.getAdapter().getItem(row)).getReadStatus() == 2);
		return started;
	}

	@Test
	public void aSystemAndARemindMessageAreReadAndTheUnreadCountsFall() throws Exception {
		// Formatting only month and day yields a birthday that falls tomorrow whatever the year,
		// which is meant to produce the single reminder in the remind tab.
		String tomorrow = new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() + DAY));
		String id = call("customer/add", "name", "王五", "phone", "13700000005", "birthday", tomorrow).getJSONObject("data").getString("id");
		ActivityController<MessageManagerActivity> screen = openFromMySpace();
		final MessageManagerActivity activity = screen.get();
		ListView system = messages(activity, 0, 2);
		ListView remind = messages(activity, 1, 1);
		// msgCounts holds the unread count per tab, index 0 for the system tab and 1 for the
		// remind tab, and it fills asynchronously.
		waitUntil(() -> activity.msgCounts[0] == 2 && activity.msgCounts[1] == 1);

		// Child 0 is the pull-to-refresh header, so child 1 is the view of the first message row.
		View unread = system.getChildAt(1).findViewById(R.id.message_read);
		assertEquals(View.VISIBLE, unread.getVisibility());
		Intent report = open(activity, system, 1);
		assertEquals(WorkReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(View.GONE, system.getChildAt(1).findViewById(R.id.message_read).getVisibility());

		MessageBean birthday = (MessageBean) remind.getAdapter().getItem(1);
		// The birthday message carries flag 2, and opening it must pass the new customer's id to
		// the detail screen.
		assertEquals(2, birthday.getFlag());
		Intent detail = open(activity, remind, 1);
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("customerId"));

		// Back on the message centre, the tab badges show what is left unread.
		screen.pause().stop().restart().start().resume();
		// Idling the main looper runs whatever the lifecycle callbacks posted before the counts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.msgCounts[0]);
		assertEquals(0, activity.msgCounts[1]);
		// The server agrees with the badge: two system messages, one of them opened, leaves 2 - 1
		// = 1 unread.
		assertEquals(1, call("sysMessage/notReadCount").getIntValue("data"));
	}

	@Test
	public void bothTabsLoadAgainAfterTheScreenIsRecreated() throws Exception {
		String tomorrow = new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() + DAY));
		call("customer/add", "name", "王五", "phone", "13700000005", "birthday", tomorrow);
		ActivityController<MessageManagerActivity> screen = openFromMySpace();
		messages(screen.get(), 1, 1);
		// A rotation: the tabs' fragments come back from the saved state, not from the pager's getItem.
		screen.recreate();
		// Each tab must load its full count again, since the restored fragments start without the
		// earlier data.
		messages(screen.get(), 0, 2);
		messages(screen.get(), 1, 1);
	}

	@Test
	public void eachKindOfMessageOpensItsScreen() throws Exception {
		String id = call("customer/add", "name", "赵六", "phone", "13700000006", "intentionLevel", "1").getJSONObject("data").getString("id");
		// A due time one minute in the past, together with the three-day clock advance below, is
		// what makes the remind tab hold two messages for this customer.
		String due = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 60000));
		call("customer/editRemind", "id", id, "remindType", "1", "remindTime", due, "remindRemark", "1");
		server.advanceClock(3 * DAY);
		MessageManagerActivity activity = openFromMySpace().get();
		ListView remind = messages(activity, 1, 2);
		ListView system = messages(activity, 0, 2);
		for (int row = 1; row <= 2; row++) {
			MessageBean message = (MessageBean) remind.getAdapter().getItem(row);
			Intent started = open(activity, remind, row);
			// Flag 1 must open this customer's detail; any other flag in this tab must be 3, which
			// opens the customer list.
			if (message.getFlag() == 1) {
				assertEquals(CustomerDetailActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(id, started.getStringExtra("customerId"));
			} else {
				assertEquals(3, message.getFlag());
				assertEquals(CustomersListActivity.class.getName(), started.getComponent().getClassName());
			}
		}
		for (int row = 1; row <= 2; row++) {
			MessageBean message = (MessageBean) system.getAdapter().getItem(row);
			system.performItemClick(null, row, row);
			// System messages start a screen carrying curItem: 0 for flag 4 and 1 otherwise, and
			// the default of -1 would show a missing extra.
			assertEquals(message.getFlag() == 4 ? 0 : 1, shadowOf(activity).getNextStartedActivity().getIntExtra("curItem", -1));
		}
	}
}
