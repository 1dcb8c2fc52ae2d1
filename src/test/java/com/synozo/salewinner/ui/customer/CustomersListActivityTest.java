/*
 * Runs CustomersListActivity on its own, outside MainActivity's tabs, and checks that it offers
 * the same list behaviour: its title, budget sort, level filter and SMS selection mode. The test
 * seeds two customers and waits for them with the shared waitForRows. It then drives the sort
 * header, the filter dialog and the menu, and ends by pressing the home button.
 */
package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.SelectCustomerBean;
import com.synozo.salewinner.ui.sms.SendSmsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class CustomersListActivityTest extends CustomersTestBase {

	@Test
	public void theListOnItsOwnSortsFiltersAndPicksSmsRecipients() throws Exception {
		logIn("13800004001", "pass123");
		call("customer/add", "name", "王A", "phone", "13900004001", "intentionLevel", "1", "buyBudget", "4");
		call("customer/add", "name", "李B", "phone", "13900004002", "intentionLevel", "2", "buyBudget", "1");
		CustomersListActivity activity = Robolectric.buildActivity(CustomersListActivity.class).setup().get();
		assertEquals("客户列表", activity.getSupportActionBar().getTitle());
		// Before any sort is chosen, the newest customer comes first.
		waitForRows(activity, "[李B, 王A]");

		// One tap sorts by budget descending (4 over 1) and makes the totalmoney order object the
		// current one; assertSame checks identity, not equality.
		activity.findViewById(R.id.v_totalmoney_order).performClick();
		waitForRows(activity, "[王A, 李B]");
		assertSame(activity.orderBean.totalmoney, activity.orderBean.curOrder);
		filter(activity, R.id.img_filter, "B级");
		waitForRows(activity, "[李B]");

		// Menu item 2 opens SendSmsActivity. Even an empty pick result switches the screen to
		// selection mode, showing v_select_customer and hiding v_bottom.
		shadowOf(activity).clickMenuItem(2);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(sms, SendSmsActivity.RESULT_PICK_CUSTOMERS,
				new Intent().putExtra("customers", new ArrayList<SelectCustomerBean>()).putExtra("content", ""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v_select_customer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.v_bottom).getVisibility());

		// The home button closes the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
