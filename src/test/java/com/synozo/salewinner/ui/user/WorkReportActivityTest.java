/*
 * Tests the work-report screen, a view pager with day reports on page 0, week reports on page 1
 * and report-time settings on page 2. A day report is edited in ReportDetailActivity and its
 * result handed back to the list. The settings pickers change the day and week report times on the
 * server. With the server stopped, a failed save keeps the edits, and taps before the settings
 * load open no picker. Pages are found by the tags a FragmentPagerAdapter gives them, and report
 * lists are waited on until a first report row appears.
 */
package com.synozo.salewinner.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.ReportBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WorkReportActivityTest extends MySpaceTestBase {

	/**
	 * curItem selects the pager page shown at start.
	 */
	private WorkReportActivity open(int curItem) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkReportActivity.class).putExtra("curItem", curItem);
		return Robolectric.buildActivity(WorkReportActivity.class, intent).setup().get();
	}

	private Fragment page(WorkReportActivity activity, int position) {
		// A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
		// this rebuilds.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_c + ":" + position);
	}

	/** The list of a report page once it has its first report (row 0 is the pull-to-refresh header, the last row its footer). */
	private ListView reports(WorkReportActivity activity, int position) throws Exception {
		final ListView list = ((PullToRefreshListView) page(activity, position).getView().findViewById(R.id.list)).getRefreshableView();
		// More than two rows means at least one report between the header and footer.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void aDayReportIsEditedAndSavedAndTheWeekTabListsTheWeekReport() throws Exception {
		WorkReportActivity activity = open(0);
		ListView days = reports(activity, 0);
		// Position 1 is the first report, just after the header row.
		days.performItemClick(null, 1, 0);
		final ReportDetailActivity detail = follow(activity, ReportDetailActivity.class);
		assertEquals("今日总结", ((TextView) detail.findViewById(R.id.today_title)).getText().toString());

		((EditText) detail.findViewById(R.id.today_content)).setText("");
		detail.findViewById(R.id.submit).performClick();
		assertEquals("亲，请填写今日所做工作^_^", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.title)).setText("周一日报");
		((EditText) detail.findViewById(R.id.today_content)).setText("带看两套");
		((EditText) detail.findViewById(R.id.tomorrow_content)).setText("回访李先生");
		detail.findViewById(R.id.submit).performClick();
		waitUntil(detail::isFinishing);
		// Delivering the detail's result to the list screen makes row 1 show the new title.
		shadowOf(activity).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals("周一日报", ((ReportBean) days.getAdapter().getItem(1)).getTitle());
		// Type "1" lists day reports; its first entry is the one just saved.
		JSONObject saved = call("workReport/list", "type", "1").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("周一日报", saved.getString("title"));
		assertEquals("回访李先生", saved.getString("tomorrowContent"));

		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs_c)).getChildAt(0)).getChildAt(1).performClick();
		ListView weeks = reports(activity, 1);
		// Type 2 marks a week report.
		assertEquals(2, ((ReportBean) weeks.getAdapter().getItem(1)).getType());
	}

	@Test
	public void theDayAndWeekReportTimesAreShownAndChanged() throws Exception {
		final WorkReportActivity activity = open(2);
		final Fragment settings = page(activity, 2);
		// Each setting row shows its current value in its cItemPrompt view.
		final TextView day = settings.getView().findViewById(R.id.report_day_rule).findViewById(R.id.cItemPrompt);
		final TextView week = settings.getView().findViewById(R.id.report_week_date_rule).findViewById(R.id.cItemPrompt);
		// The week value is shown with a tab before the time until it is changed.
		waitUntil(() -> week.getText().toString().equals("周五\t18:00"));
		assertEquals("18:00", day.getText().toString());

		settings.getView().findViewById(R.id.report_day_rule).performClick();
		waitUntil(() -> settings.getChildFragmentManager().findFragmentByTag("dpd") != null);
		Fragment dpd = settings.getChildFragmentManager().findFragmentByTag("dpd");
		TimePicker time = dpd.getView().findViewById(R.id.report_time);
		// The picker opens at the stored hour, 18.
		assertEquals(18, (int) time.getCurrentHour());
		time.setCurrentHour(20);
		time.setCurrentMinute(30);
		dpd.getView().findViewById(R.id.report_time_submit).performClick();
		waitUntil(() -> "修改日报生成时间生效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("20:30", day.getText().toString());

		settings.getView().findViewById(R.id.report_week_date_rule).performClick();
		waitUntil(() -> settings.getChildFragmentManager().findFragmentByTag("wpd") != null);
		Fragment wpd = settings.getChildFragmentManager().findFragmentByTag("wpd");
		NumberPicker weekDay = wpd.getView().findViewById(R.id.report_week);
		// The day picker uses the server's numbering: 6 shows as 周五 and 4 as 周三, and 4 is stored.
		assertEquals(6, weekDay.getValue());
		weekDay.setValue(4);
		((TimePicker) wpd.getView().findViewById(R.id.report_time)).setCurrentHour(21);
		wpd.getView().findViewById(R.id.report_time_submit).performClick();
		waitUntil(() -> "修改周报生成时间生效".equals(ShadowToast.getTextOfLatestToast()));
		// After a change the label uses two spaces; the minute was not touched and stays 00.
		assertEquals("周三  21:00", week.getText().toString());

		JSONObject setting = call("userSetting/mySetting").getJSONObject("data");
		assertEquals("20:30", setting.getString("dayReportTime"));
		assertEquals(4, setting.getIntValue("weekReportDate"));
		assertEquals("21:00", setting.getString("weekReportTime"));
	}

	@Test
	public void aSaveThatFailsKeepsTheEditsOnTheScreen() throws Exception {
		WorkReportActivity activity = open(0);
		reports(activity, 0).performItemClick(null, 1, 0);
		final ReportDetailActivity detail = follow(activity, ReportDetailActivity.class);
		((EditText) detail.findViewById(R.id.title)).setText("周一日报");
		// Stopping the server makes the save request fail, so the detail must stay open with its
		// edits.
		server.stop();
		detail.findViewById(R.id.submit).performClick();
		waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals("周一日报", ((EditText) detail.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aReportTimeTappedBeforeTheSettingsHaveLoadedOpensNoPicker() throws Exception {
		// The server is stopped before the screen opens, so the settings never load.
		server.stop();
		Fragment settings = page(open(2), 2);
		settings.getView().findViewById(R.id.report_day_rule).performClick();
		settings.getView().findViewById(R.id.report_week_date_rule).performClick();
		// Idling runs any posted work, so a picker that was going to show would be attached by
		// now.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(settings.getChildFragmentManager().findFragmentByTag("dpd"));
		assertNull(settings.getChildFragmentManager().findFragmentByTag("wpd"));
	}
}
