/*
 * Checks the liveness screen after one sign-in today. It covers the total and per-source figures,
 * the seven-day line chart whose last point is today, and the rules dialog opened from the menu.
 */
package com.synozo.salewinner.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.synozo.salewinner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserLivenessActivityTest extends MySpaceTestBase {

	private String text(UserLivenessActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysSignInShowsInTheFiguresTheWeekChartAndTheRules() throws Exception {
		call("signIn/add", "address", "北京市海淀区");
		final UserLivenessActivity activity = Robolectric.buildActivity(UserLivenessActivity.class).setup().get();
		// The total fills in once the server answers; the sign-in gives 5, and calls give none.
		waitUntil(() -> text(activity, R.id.total_liveness).equals("5"));
		assertEquals("+5", text(activity, R.id.signin_liveness));
		assertEquals("+0", text(activity, R.id.call_liveness));
		assertEquals("一周平均值0", text(activity, R.id.week_avg));
		assertEquals("击败0%经纪人", text(activity, R.id.feat_person));

		LineData data = ((LineChart) activity.findViewById(R.id.line_chart)).getData();
		List<Entry> week = data.getDataSets().get(0).getYVals();
		// Seven points for the week; index 6, the last, is today with the 5 points and today's
		// MM-dd label.
		assertEquals(7, week.size());
		assertEquals(5f, week.get(6).getVal(), 0f);
		assertEquals(6, week.get(6).getXIndex());
		assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), data.getXVals().get(6));

		// The menu item shows the rules as a fragment tagged "lrd", whose text loads
		// asynchronously, hence the poll.
		shadowOf(activity).clickMenuItem(R.id.action_liveness_rule);
		waitUntil(() -> {
			Fragment rules = activity.getSupportFragmentManager().findFragmentByTag("lrd");
			return rules != null && ((TextView) rules.getView().findViewById(R.id.rule_content)).getText().toString()
					.contains("签到每天一次+5分");
		});
	}
}
