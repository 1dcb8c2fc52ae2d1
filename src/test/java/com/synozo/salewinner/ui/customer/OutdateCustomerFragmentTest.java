/*
 * Checks the overdue tab of MainActivity, which lists customers not followed up within their
 * level's day limit. Three customers of levels A, B and C are added, and the test server's clock
 * is moved eight days ahead. The main tab then still lists all three, while the overdue tab lists
 * only A and B. The test also checks the guide fragment tagged "out data", that a row opens the
 * customer's detail, and that the tab's right button leads to the overdue settings.
 */
package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synozo.salewinner.R;
import com.synozo.salewinner.guide.OutdataGuide;
import com.synozo.salewinner.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OutdateCustomerFragmentTest extends CustomersTestBase {

	@Test
	public void theOverdueTabListsTheCustomersNotFollowedForTheirLevelsDays() throws Exception {
		logIn("13800005001", "pass123");
		String a = call("customer/add", "name", "王A", "phone", "13900005001", "intentionLevel", "1")
				.getJSONObject("data").getString("id");
		call("customer/add", "name", "李B", "phone", "13900005002", "intentionLevel", "2");
		call("customer/add", "name", "赵C", "phone", "13900005003", "intentionLevel", "3");
		// Eight days in milliseconds: 8 × 24 × 3600 × 1000 = 691,200,000.
		server.advanceClock(8 * 24 * 3600 * 1000L);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForRows(main, "[赵C, 李B, 王A]");

		main.findViewById(R.id.v_outdate).performClick();
		// Here A comes before B, unlike the newest-first order of the main tab.
		waitForRows(main, "[王A, 李B]");
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("out data") instanceof OutdataGuide);
		// Position 1 is the first row after the list header, 王A.
		list(main).performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(a, detail.getStringExtra("customerId"));
		// On this tab rightBtn2 leads to the overdue settings instead of SMS.
		main.rightBtn2.performClick();
		assertEquals(OutdateSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
