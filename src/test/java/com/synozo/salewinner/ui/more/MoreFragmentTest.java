/*
 * Tests the More tab of the main screen, logging in before each test and using the CityGeocoder
 * shadow so that setLocation fixes a position and a city. openMore builds MainActivity, selects
 * the tab and returns the fragment in frame_content. dialog idles the main looper and returns a
 * dialog fragment's decor view by tag. dayCell walks a view tree for the calendar cell whose
 * CardGridItem tag matches a month and day. The tests cover signing in with the located address,
 * mailing a day's sign-ins to a typed or a saved address, another month, cancellation, and the
 * birthday reminder row with the links to settings and the calculator.
 */
package com.synozo.salewinner.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.calculator.FloorCalculatorActivity;
import com.synozo.salewinner.ui.setting.SettingActivity;
import com.wt.calendarcard.CardGridItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Config(shadows = AppTestBase.CityGeocoder.class)
public class MoreFragmentTest extends AppTestBase {

	/**
	 * Set by openMore and used by every test afterwards, so openMore (directly or through
	 * calendarForSavedAddress) must run before it is read.
	 */
	private MainActivity main;

	@Before
	public void logInFirst() throws Exception {
		logIn("13300000003", "secret3");
	}

	/** The More tab of the main screen. */
	private Fragment openMore() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.v_more).performClick();
		// Idling runs the pending fragment transaction so that findFragmentById sees the More
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	private View dialog(FragmentManager fm, String tag) {
		// Dialog fragments appear through a transaction, so the looper is idled first; an unknown
		// tag gives null and the chained calls then throw.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** The day cell of the calendar for the given day of this month. */
	private View dayCell(View view, int day) {
		Calendar date = Calendar.getInstance();
		// Only the day field is changed, so the search stays in the current month of the current
		// year.
		date.set(Calendar.DAY_OF_MONTH, day);
		return dayCell(view, date);
	}

	/** The day cell of the calendar for the given date. */
	private View dayCell(View view, Calendar date) {
		// A view matches when its tag is a CardGridItem with the same month and day of month; the
		// year is not compared.
		if (view.getTag() instanceof CardGridItem && ((CardGridItem) view.getTag()).getDate().get(Calendar.MONTH) == date.get(Calendar.MONTH)
				&& ((CardGridItem) view.getTag()).getDayOfMonth() == date.get(Calendar.DAY_OF_MONTH)) {
			return view;
		}
		// Depth-first search in child order: views that are not ViewGroups end the loop at once,
		// the first match found is returned, and null means the subtree has no such cell.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View cell = dayCell(((ViewGroup) view).getChildAt(i), date);
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	@Test
	public void signInSendsTheLocatedAddress() throws Exception {
		// The shadow geocoder reports this city for the position; the test expects the stored
		// address to be shorter than the city name passed in and the latitude to be kept as text.
		setLocation(39.98, 116.31, "北京市");
		openMore();
		main.findViewById(R.id.more_signin).performClick();
		dialog(main.getSupportFragmentManager(), "signindialog").findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// Today's sign-ins are read back from the server, and index 0 is the only sign-in made in
		// this test.
		JSONObject signIn = call("signIn/getDaySignInList", "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getJSONArray("data").getJSONObject(0);
		assertEquals("北京", signIn.getString("address"));
		assertEquals("39.98", signIn.getString("latitude"));
	}

	@Test
	public void aDaysSignInsAreMailedToANewAddress() throws Exception {
		// One sign-in today gives the mail flow a record to send.
		call("signIn/add", "address", "北京市海淀区");
		Fragment more = openMore();
		main.findViewById(R.id.more_send_signin).performClick();
		View add = dialog(main.getSupportFragmentManager(), "send email");
		EditText email = (EditText) ((FrameLayout) add.findViewById(R.id.content_lay)).getChildAt(0);
		// A malformed address must be refused with a toast, and the next step then enters a valid
		// one.
		email.setText("zhang@@example");
		add.findViewById(R.id.single_button_lay).performClick();
		assertEquals("邮件格式不对", ShadowToast.getTextOfLatestToast());
		email.setText("zhang@example.com");
		add.findViewById(R.id.single_button_lay).performClick();
		// The history is kept comma-joined with a leading comma, so one saved address is a comma
		// followed by that address.
		assertEquals(",zhang@example.com", prefs().getString("history_email", ""));

		// After a typed address the calendar is a child fragment of the More fragment, whereas
		// after a pick from the history it lives in the activity's manager.
		View calendar = dialog(more.getChildFragmentManager(), "calendar");
		calendar.findViewById(R.id.submit).performClick();
		// Submitting before any day is chosen only shows a toast.
		assertEquals("请选择要发送签到记录的日期^_^", ShadowToast.getTextOfLatestToast());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		dayCell(calendar, today).performClick();
		calendar.findViewById(R.id.submit).performClick();
		// The mail starts after an asynchronous fetch; peek waits without consuming the intent
		// that the next line reads.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The started intent wraps the mail intent under EXTRA_INTENT, as a chooser intent does.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:zhang@example.com", mail.getDataString());
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, hence the + 1 in the subject's month-day; for example,
		// MONTH 0 and today 5 give 1-5.
		assertEquals("[销售冠军签到]13300000003 " + (now.get(Calendar.MONTH) + 1) + "-" + today + "的签到记录", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body must link to a page on the test server's local port.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + server.getPort() + "/page/"));
	}

	@Test
	public void aSavedAddressIsPickedFromTheHistory() throws Exception {
		// With this stored value the history list shows two addresses, the second one at position
		// 1.
		prefs().setString("history_email", ",li@example.com,wang@example.com");
		Fragment more = openMore();
		main.findViewById(R.id.more_send_signin).performClick();
		ListView saved = (ListView) ((FrameLayout) dialog(main.getSupportFragmentManager(), "history email").findViewById(R.id.content_lay)).getChildAt(0);
		assertEquals(2, saved.getAdapter().getCount());
		assertEquals("wang@example.com", saved.getAdapter().getItem(1));
		// Picking an address closes the history dialog and opens the calendar with the address as
		// its emailAddr argument.
		saved.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("history email"));
		Fragment calendar = main.getSupportFragmentManager().findFragmentByTag("calendar");
		assertEquals("wang@example.com", calendar.getArguments().getString("emailAddr"));

		// A day without sign-ins sends nothing.
		View sheet = dialog(main.getSupportFragmentManager(), "calendar");
		dayCell(sheet, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
		sheet.findViewById(R.id.submit).performClick();
		// Nothing was signed today in this test, so submitting ends in a toast and no mail is
		// started.
		waitUntil(() -> "亲，您这天还未签到哦".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The calendar sheet opened for the one saved address. */
	private View calendarForSavedAddress() {
		// Without a leading comma one address still shows as a single row, picked at position 0
		// below.
		prefs().setString("history_email", "li@example.com");
		openMore();
		main.findViewById(R.id.more_send_signin).performClick();
		((ListView) ((FrameLayout) dialog(main.getSupportFragmentManager(), "history email").findViewById(R.id.content_lay)).getChildAt(0)).performItemClick(null, 0, 0);
		return dialog(main.getSupportFragmentManager(), "calendar");
	}

	@Test
	public void aDayOfLastMonthMailsThatDaysSignIns() throws Exception {
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// The offset from now to one month back; the server clock is moved by it only around the
		// sign-in call, so that record is dated last month and the clock is restored afterwards.
		long back = lastMonth.getTimeInMillis() - System.currentTimeMillis();
		server.advanceClock(back);
		call("signIn/add", "address", "上海市徐汇区");
		server.advanceClock(-back);
		View sheet = calendarForSavedAddress();
		((ViewPager) sheet.findViewById(R.id.calendar)).setCurrentItem(1);
		dayCell(sheet, lastMonth).performClick();
		sheet.findViewById(R.id.submit).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[销售冠军签到]13300000003 " + (lastMonth.get(Calendar.MONTH) + 1) + "-" + lastMonth.get(Calendar.DAY_OF_MONTH) + "的签到记录",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theSheetClosedWhileItsRequestsArePendingSendsNothing() throws Exception {
		call("signIn/add", "address", "北京市海淀区");
		View sheet = calendarForSavedAddress();
		dayCell(sheet, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
		sheet.findViewById(R.id.submit).performClick();
		// A touch outside the sheet cancels it.
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("calendar")).getDialog().cancel();
		// Ten rounds of a 50 ms sleep and a looper idle give background replies about half a
		// second to post their callbacks before the checks.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(main.getSupportFragmentManager().findFragmentByTag("calendar"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theBirthdayReminderIsTurnedOnWithItsDaysAndTheOtherRowsOpenTheirScreens() throws Exception {
		openMore();
		final View birthday = main.findViewById(R.id.more_birthday);
		// The day text exists only after the settings have loaded, so the test waits for the view.
		waitUntil(() -> birthday.findViewById(R.id.cItemMore) != null);
		assertEquals("提前3天通知", ((TextView) birthday.findViewById(R.id.cItemMore)).getText().toString());
		// Coming back to the tab shows the days kept, not a day count saved by merely opening it.
		main.findViewById(R.id.v_self).performClick();
		main.findViewById(R.id.v_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View again = main.findViewById(R.id.more_birthday);
		waitUntil(() -> again.findViewById(R.id.cItemMore) != null);
		assertEquals("提前3天通知", ((TextView) again.findViewById(R.id.cItemMore)).getText().toString());

		// The first tap hides the day text and the server's birthdayRemind becomes 1; the second
		// tap makes it 2 and brings the text back.
		again.findViewById(R.id.cItemBox).performClick();
		assertNull(again.findViewById(R.id.cItemMore));
		waitUntil(() -> call("userSetting/mySetting").getJSONObject("data").getIntValue("birthdayRemind") == 1);
		again.findViewById(R.id.cItemBox).performClick();
		waitUntil(() -> call("userSetting/mySetting").getJSONObject("data").getIntValue("birthdayRemind") == 2);
		((View) again.findViewById(R.id.cItemMore).getParent()).performClick();
		Fragment more = main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		((ListView) dialog(more.getChildFragmentManager(), "time sec").findViewById(R.id.bottom_dialog_list)).performItemClick(null, 5, 5);
		assertEquals("提前5天通知", ((TextView) again.findViewById(R.id.cItemMore)).getText().toString());
		waitUntil(() -> call("userSetting/mySetting").getJSONObject("data").getIntValue("birthdayRemindDay") == 5);

		// The last two rows only start screens, checked through the next started intent.
		main.findViewById(R.id.more_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.more_calculator).performClick();
		assertEquals(FloorCalculatorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
