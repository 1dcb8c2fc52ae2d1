/*
 * Tests the customer-data screen after one customer is added through the server. It checks the
 * figures, last and this month's "新增" bars, and the share menu. It also covers a second start of
 * the bar growth animation, and that drawing is stable when the same data is set again. drawnTexts
 * renders the chart onto a bitmap canvas and reads back, in order, the texts Robolectric's shadow
 * canvas recorded.
 */
package com.synozo.salewinner.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.Legend;
import com.synozo.salewinner.widget.CustomerBarChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UserCustomerDataActivityTest extends MySpaceTestBase {

	private String text(UserCustomerDataActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts the chart draws: legend, row labels, then the value axis. */
	private List<String> drawnTexts(CustomerBarChart chart) {
		// The bitmap takes the chart's laid-out size, so the chart must already be measured; a
		// zero width or height would make createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		// The shadow canvas keeps every drawText call in order, so two lists compare equal only if
		// the same texts are drawn in the same order.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void aNewCustomerShowsInTheFiguresAndTheMonthBarsAndIsShared() throws Exception {
		call("customer/add", "name", "李雷", "phone", "13700000001");
		final UserCustomerDataActivity activity = Robolectric.buildActivity(UserCustomerDataActivity.class).setup().get();
		waitUntil(() -> text(activity, R.id.total_customer).equals("1"));
		assertEquals("1", text(activity, R.id.today_xinzeng));
		assertEquals("1", text(activity, R.id.month_xinzeng));
		// The new customer counts as added today and this month, but no viewing has been made, so
		// that figure stays 0.
		assertEquals("0", text(activity, R.id.today_daikan));

		// Each row has last month's bar, then this month's; January's last month is 12月.
		Calendar month = Calendar.getInstance();
		// The int addition runs before the string concatenation, and MONTH is zero-based. In
		// January, MONTH 0 gives "1月"; stepping back a month rolls to December, MONTH 11, giving
		// "12月".
		String thisMonth = month.get(Calendar.MONTH) + 1 + "月";
		month.add(Calendar.MONTH, -1);
		List<Legend> added = ((CustomerBarChart) activity.findViewById(R.id.bar_chart)).getData().get("新增");
		assertEquals(month.get(Calendar.MONTH) + 1 + "月", added.get(0).name);
		// Only this month's bar holds the one customer; last month's is 0.
		assertEquals(0, added.get(0).value);
		assertEquals(thisMonth, added.get(1).name);
		assertEquals(1, added.get(1).value);

		// Sharing needs the share URL, which is only known once the screen logs it on the
		// "salewinner" tag, so the menu click waits for that line.
		waitUntil(() -> ShadowLog.getLogsForTag("salewinner").stream().anyMatch(l -> l.msg.startsWith("shareUrl : http")));
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("的客户数据分享"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + server.getPort() + "/page/"));
	}

	@Test
	public void theBarsAnimateOnceAgainAndTheAxisFitsTheFiguresSetAgain() throws Exception {
		call("customer/add", "name", "李雷", "phone", "13700000001");
		final UserCustomerDataActivity activity = Robolectric.buildActivity(UserCustomerDataActivity.class).setup().get();
		waitUntil(() -> text(activity, R.id.total_customer).equals("1"));
		CustomerBarChart chart = (CustomerBarChart) activity.findViewById(R.id.bar_chart);
		// Started again while the first growth still runs, both growth threads end.
		chart.animateX();
		// Polls until no live thread has a CustomerBarChart frame in its stack, i.e. both growth
		// runs have ended and none is left looping.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(CustomerBarChart.class.getName())));

		// The same figures set again keep the same axis.
		List<String> axis = drawnTexts(chart);
		// Sets the chart's own data back, so any change in the drawn axis comes from setData
		// itself.
		chart.setData(chart.getData());
		assertEquals(axis, drawnTexts(chart));
	}
}
