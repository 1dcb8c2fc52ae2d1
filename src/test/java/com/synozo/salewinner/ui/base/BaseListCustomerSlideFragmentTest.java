/*
 * Drives the slide actions of a customer row on the search results. openResults searches by name
 * and waits for a single row. rows, item and row read the list's adapter afresh on each call, so
 * waitUntil can poll for changes. pickReminder fills in and submits the reminder dialog. Each test
 * checks a change in three places: the row's item and view, the customer on the server, and the
 * local alarm together with the alarm manager's next scheduled alarm.
 */
package com.synozo.salewinner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.alarm.Alarm;
import com.synozo.salewinner.alarm.Alarms;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.customer.SearchCustomerActivity;
import com.synozo.salewinner.widget.dialog.SetClockDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** The row actions of a customer list, on the search results (SearchResultFragment). */
public class BaseListCustomerSlideFragmentTest extends AppTestBase {

	/**
	 * Set by openResults and read by every list helper.
	 */
	private SearchCustomerActivity activity;
	/**
	 * Filled in by rows, so it holds a value only after rows has run.
	 */
	private ListView results;

	/** Searches the customer's name and waits for the result row. */
	private void openResults(String name) throws Exception {
		activity = Robolectric.buildActivity(SearchCustomerActivity.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.edt_search);
		edit.setText(name);
		// The Enter key on the search box starts the search.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				BaseListFragment<?> f = (BaseListFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
				// The fragment's view is null until the view is created, so it is checked before
				// the list is touched.
				return f.getView() != null && rows().getCount() == 1;
			}
		});
	}

	private FddBaseAdapter<?> rows() {
		BaseListFragment<?> f = (BaseListFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		results = ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
		// The pull-to-refresh list wraps the app's adapter in a HeaderViewListAdapter, so the
		// adapter is unwrapped to read items.
		return (FddBaseAdapter<?>) ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
	}

	private Customer item() {
		// The item is read from the adapter on each call, so it reflects the latest reload.
		return (Customer) rows().getItem(0);
	}

	/** The first row as the list shows it now. */
	private View row() {
		// rows() is evaluated before the arguments, so results is set by the time getView uses it;
		// a null convertView makes getView build a fresh view from the current item.
		return rows().getView(0, null, results);
	}

	/** Picks 09:30 in the given days with the type and remark in the open reminder dialog; answers the time sent. */
	private String pickReminder(int days, int typeId, int remarkId) {
		// The dialog is shown through the fragment manager, so the looper is idled before the
		// dialog is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		SetClockDialog dialog = (SetClockDialog) activity.getSupportFragmentManager().findFragmentByTag("dailog_set_alert");
		// For example, days 1 gives tomorrow at 09:30. Seconds are left as they are, but the
		// format below drops them.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 30);
		View v = dialog.getView();
		((DatePicker) v.findViewById(R.id.clock_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) v.findViewById(R.id.clock_time)).setCurrentHour(9);
		((TimePicker) v.findViewById(R.id.clock_time)).setCurrentMinute(30);
		((RadioGroup) v.findViewById(R.id.clock_type)).check(typeId);
		((RadioGroup) v.findViewById(R.id.clock_remark)).check(remarkId);
		v.findViewById(R.id.clock_submit).performClick();
		// The returned text is what the server is expected to store as remindTime; parsed back, it
		// gives the trigger time to the exact minute.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	private static ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static Alarm alarm(String id) {
		// Alarms are looked up by the customer's id as an int; null means that customer has no
		// alarm.
		return Alarms.getAlarm(RuntimeEnvironment.getApplication(), Integer.parseInt(id));
	}

	/**
	 * Polls the row item's remindType until it equals type.
	 */
	private Callable<Boolean> remindType(final int type) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item().remindType == type;
			}
		};
	}

	/**
	 * Polls the row item's available value until it equals the given one; in these tests 1 is
	 * valid and 2 is invalid.
	 */
	private Callable<Boolean> available(final int available) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item().available == available;
			}
		};
	}

	@Test
	public void callRemindCancelAndMarkInvalidFromARow() throws Exception {
		logIn("13700000002", "pass123");
		String id = addCustomer("张三", "13922220001");
		openResults("张三");

		row().findViewById(R.id.img_operate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started ACTION_CALL intent shows that the http_result_cancel button of this dialog
		// is the one that places the call.
		HttpResultDialog call = (HttpResultDialog) activity.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName());
		call.getView().findViewById(R.id.http_result_cancel).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13922220001", dial.getDataString());

		row().findViewById(R.id.v_2).performClick();
		// Type 2 is a phone alarm, and remark 1 gives a label containing 打电话.
		String time = pickReminder(1, R.id.clock_type_2, R.id.clock_remark_1);
		waitUntil(remindType(2));
		assertEquals(time, customer(id).getString("remindTime"));
		// With a reminder set, the second action offers to cancel it.
		assertEquals("取消提醒", ((TextView) row().findViewById(R.id.txt_2)).getText().toString());
		long when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		assertEquals(when, alarmManager().peekNextScheduledAlarm().triggerAtTime);
		assertTrue(alarm(id).label.contains("打电话"));

		// A second tap on the same action cancels the reminder on the server and removes the
		// scheduled alarm.
		row().findViewById(R.id.v_2).performClick();
		waitUntil(remindType(0));
		assertEquals("客户提醒取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, customer(id).getIntValue("remindType"));
		assertNull(alarmManager().peekNextScheduledAlarm());

		// The third action toggles validity. Invalid is available 2, and the row then offers to
		// make the customer valid again.
		row().findViewById(R.id.v_3).performClick();
		waitUntil(available(2));
		assertEquals(2, customer(id).getIntValue("available"));
		assertEquals("有效", ((TextView) row().findViewById(R.id.txt_3)).getText().toString());
		// While the customer is invalid, the reminder action has no click listener.
		assertFalse(row().findViewById(R.id.v_2).hasOnClickListeners());
		row().findViewById(R.id.v_3).performClick();
		waitUntil(available(1));
		assertEquals(1, customer(id).getIntValue("available"));
	}

	@Test
	public void reminderTypeAndValidityChangesArmAndDisarmTheLocalAlarm() throws Exception {
		logIn("13700000003", "pass123");
		String id = addCustomer("王五", "13922220002");
		// A message reminder (type 1) is set on the server before the search, so the row starts
		// with it.
		call("customer/editRemind", "id", id, "beforeRemindType", "0", "remindType", "1", "remindTime", "2030-01-02 08:00",
				"remindRemark", "2");
		openResults("王五");
		// A message reminder keeps no local alarm.
		assertNull(alarm(id));

		// A message reminder (1) turned into a phone alarm (2) arms it.
		row().findViewById(R.id.v_alert_content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = activity.getSupportFragmentManager().findFragmentByTag("dailog_set_alert").getView();
		// The dialog opens with the stored type and date, here type 1 and the year 2030.
		assertEquals(R.id.clock_type_1, ((RadioGroup) dialog.findViewById(R.id.clock_type)).getCheckedRadioButtonId());
		assertEquals(2030, ((DatePicker) dialog.findViewById(R.id.clock_date)).getYear());
		String time = pickReminder(1, R.id.clock_type_2, R.id.clock_remark_2);
		waitUntil(remindType(2));
		assertTrue(alarm(id).enabled);
		assertTrue(alarm(id).label.contains("约见面"));
		long when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		assertEquals(when, alarmManager().peekNextScheduledAlarm().triggerAtTime);

		// A phone alarm moved to another day rings at the new time.
		row().findViewById(R.id.v_alert_content).performClick();
		final String later = pickReminder(2, R.id.clock_type_2, R.id.clock_remark_1);
		// remindType stays 2 here, so the wait is on the new remindTime instead.
		waitUntil(() -> later.equals(item().remindTime));
		assertTrue(alarm(id).label.contains("打电话"));
		when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(later).getTime();
		assertEquals(when, alarmManager().peekNextScheduledAlarm().triggerAtTime);

		// Invalid customers keep no alarm; valid again, it is armed again.
		row().findViewById(R.id.v_3).performClick();
		waitUntil(available(2));
		// Marking the customer invalid keeps the alarm record but disables it and unschedules it.
		assertFalse(alarm(id).enabled);
		assertNull(alarmManager().peekNextScheduledAlarm());
		row().findViewById(R.id.v_3).performClick();
		waitUntil(available(1));
		assertTrue(alarm(id).enabled);
		// Once valid again, the same time is scheduled again.
		assertEquals(when, alarmManager().peekNextScheduledAlarm().triggerAtTime);

		// Back to a message reminder: the phone alarm is off.
		row().findViewById(R.id.v_alert_content).performClick();
		pickReminder(1, R.id.clock_type_1, R.id.clock_remark_2);
		waitUntil(remindType(1));
		assertEquals(1, customer(id).getIntValue("remindType"));
		// The alarm record stays, but disabled.
		assertFalse(alarm(id).enabled);
		assertNull(alarmManager().peekNextScheduledAlarm());
	}
}
