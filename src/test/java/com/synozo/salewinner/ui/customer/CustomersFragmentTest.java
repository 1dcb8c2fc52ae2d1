/*
 * Robolectric tests that drive the customer tab inside MainActivity against the test server. Each
 * test logs in under its own phone number and seeds customers through server calls or addCustomer.
 * It then builds MainActivity and waits with waitForRows until the shown list's names equal an
 * expected string, because the list loads asynchronously. The tests cover pull to refresh and row
 * taps, budget and reminder ordering, level filters and their reset, and the empty-state tips.
 * They also cover the SMS selection mode fed by SendSmsActivity's result and adding a customer
 * from the list.
 */
package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.SelectCustomerBean;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.sms.SendSmsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CustomersFragmentTest extends CustomersTestBase {

	/**
	 * setup() runs the activity through create, start and resume, so the tab's fragment has its
	 * view and has begun loading; every call yields a new activity.
	 */
	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fails with ClassCastException if the id does not belong to a TextView.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Three customers of levels A, B, C with budgets 2, 5, 1, added in that order; answers the id of A. */
	private String threeLevels() throws Exception {
		// Only A's id is kept: the empty-result test hangs a reminder on it, and the filter test
		// ignores it. Budgets 2, 5, 1 make the budget order differ from the add order.
		String a = call("customer/add", "name", "王A", "phone", "13900003001", "intentionLevel", "1", "buyBudget", "2")
				.getJSONObject("data").getString("id");
		call("customer/add", "name", "李B", "phone", "13900003002", "intentionLevel", "2", "buyBudget", "5");
		call("customer/add", "name", "赵C", "phone", "13900003003", "intentionLevel", "3", "buyBudget", "1");
		return a;
	}

	@Test
	public void theListShowsTheCustomersAPullBringsNewOnesATapOpensTheDetailAndALongPressTheRowMenu() throws Exception {
		logIn("13800003001", "pass123");
		addCustomer("张三", "13900003011");
		MainActivity main = main();
		// The first load must finish before the second customer is added, so that the later pull
		// down is what brings 李四 into the list.
		waitForRows(main, "[张三]");
		String li = addCustomer("李四", "13900003012");
		// After the refresh the newest customer comes first.
		pullDown(main);
		ListView list = waitForRows(main, "[李四, 张三]");
		// Position 0 is the pull-to-refresh header, so position 1 is the first row, 李四, whose id
		// the detail intent carries as customerId.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(li, detail.getStringExtra("customerId"));

		// Child 1 is the first row's view for the same reason. Entry 0 of its long-press menu
		// opens the visit form, which takes the id under customer_id rather than customerId.
		list.getChildAt(1).performLongClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Intent visit = shadowOf(main).getNextStartedActivity();
		assertEquals(AddVisitRecordActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals(li, visit.getStringExtra("customer_id"));
	}

	@Test
	public void filterSortAndResetTheFilter() throws Exception {
		logIn("13800003002", "pass123");
		threeLevels();
		MainActivity main = main();
		// Before any sort is chosen, rows come newest first, the reverse of the add order.
		waitForRows(main, "[赵C, 李B, 王A]");
		// The first tap on the budget header sorts by budget descending (5, 2, 1), and the second
		// tap flips it to ascending (1, 2, 5).
		main.findViewById(R.id.v_totalmoney_order).performClick();
		waitForRows(main, "[李B, 王A, 赵C]");
		main.findViewById(R.id.v_totalmoney_order).performClick();
		waitForRows(main, "[赵C, 王A, 李B]");
		// The A级 filter keeps only the level-1 customer. 重置 drops the filter but keeps the
		// ascending budget sort.
		filter(main, R.id.img_filter, "A级");
		waitForRows(main, "[王A]");
		filter(main, R.id.img_filter, "重置");
		waitForRows(main, "[赵C, 王A, 李B]");
	}

	@Test
	public void filterAndSortStayAcrossTabsAndAnEmptyResultSaysSo() throws Exception {
		logIn("13800003003", "pass123");
		MainActivity main = main();
		waitForRows(main, "[]");
		// An account with no customers gets this tip and the "first add" guide as a child fragment
		// of the tab.
		assertEquals("您还没有客户哦~\n赶快去手动添加客户或从通讯录导入客户，\n有效的管理客户，成为销售冠军！", text(main, R.id.txt_nodata_tip));
		assertNotNull(shown(main).getChildFragmentManager().findFragmentByTag("first add"));

		// threeLevels runs before this call as its argument, so all three customers exist and the
		// reminder lands on 王A.
		call("customer/editRemind", "id", threeLevels(), "beforeRemindType", "0", "remindType", "1", "remindTime", "2030-01-01 09:00",
				"remindRemark", "1");
		// Reminder order puts the customer with a reminder first, and the other two keep
		// newest-first order.
		main.findViewById(R.id.v_alert_order).performClick();
		waitForRows(main, "[王A, 赵C, 李B]");
		filter(main, R.id.img_filter, "C级");
		waitForRows(main, "[赵C]");
		// Going to the overdue tab and back must keep both the C级 filter and the reminder sort.
		main.findViewById(R.id.v_outdate).performClick();
		main.findViewById(R.id.v_customer).performClick();
		waitForRows(main, "[赵C]");
		// A filter that matches nothing shows a different tip from the no-customers one and keeps
		// v_nodata visible. The reset here goes through img_filter_1, and the reminder sort
		// survives it.
		filter(main, R.id.img_filter, "B级", "期房");
		waitForRows(main, "[]");
		assertEquals("没有符合条件的结果，换个条件试试", text(main, R.id.txt_nodata_tip));
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_nodata).getVisibility());
		filter(main, R.id.img_filter_1, "重置");
		waitForRows(main, "[王A, 赵C, 李B]");
	}

	@Test
	public void smsSelectionChecksRowsInsteadOfTheTabs() throws Exception {
		logIn("13800003004", "pass123");
		String zhang = addCustomer("张三", "13900003041");
		addCustomer("李四", "13900003042");
		MainActivity main = main();
		ListView list = waitForRows(main, "[李四, 张三]");
		// rightBtn2 opens SendSmsActivity to choose recipients.
		main.rightBtn2.performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(SendSmsActivity.class.getName(), sms.getComponent().getClassName());

		SelectCustomerBean picked = new SelectCustomerBean();
		picked.id = zhang;
		picked.checked = true;
		ArrayList<SelectCustomerBean> back = new ArrayList<SelectCustomerBean>();
		back.add(picked);
		// Returning RESULT_PICK_CUSTOMERS with one checked customer puts the list into selection
		// mode: the bottom tabs and rightBtn2 hide, and the OK button counts the checked rows.
		shadowOf(main).receiveResult(sms, SendSmsActivity.RESULT_PICK_CUSTOMERS, new Intent().putExtra("customers", back).putExtra("content", "周末看房"));
		assertEquals(View.GONE, main.findViewById(R.id.v_bottom).getVisibility());
		assertEquals(View.GONE, main.rightBtn2.getVisibility());
		assertEquals("确定（1）", text(main, R.id.btn_select_ok));
		// In selection mode a row tap checks 李四 instead of opening the detail, raising the count
		// to 2.
		list.performItemClick(null, 1, 0);
		assertEquals("确定（2）", text(main, R.id.btn_select_ok));
		// OK starts SendSmsActivity again with the kept content and every listed customer, both
		// now checked.
		main.findViewById(R.id.btn_select_ok).performClick();
		sms = shadowOf(main).getNextStartedActivity();
		assertEquals("周末看房", sms.getStringExtra("content"));
		List<String> checked = new ArrayList<String>();
		for (Object c : (List<?>) sms.getSerializableExtra("customers")) {
			checked.add(((SelectCustomerBean) c).checked + "");
		}
		assertEquals("[true, true]", checked.toString());

		// Result code 0 with no data ends selection mode, restoring the tabs and the button, and a
		// row tap opens the detail again.
		shadowOf(main).receiveResult(sms, 0, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_bottom).getVisibility());
		assertEquals(View.VISIBLE, main.rightBtn2.getVisibility());
		list.performItemClick(null, 1, 0);
		assertEquals(CustomerDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addACustomerFromTheList() throws Exception {
		logIn("13800003005", "pass123");
		MainActivity main = main();
		waitForRows(main, "[]");
		main.findViewById(R.id.l_add_customer).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		// The form is built from the intent the list started, so its result can be handed back to
		// MainActivity below.
		final AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, request).setup().get();
		((EditText) add.findViewById(R.id.edt_phone)).setText("13900003051");
		// Submitting without a name is refused with a toast.
		shadowOf(add).clickMenuItem(R.id.complete_menu);
		assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edt_name)).setText("孙小美");
		add.findViewById(R.id.radio_female).performClick();
		add.findViewById(R.id.radio_level_b).performClick();
		shadowOf(add).clickMenuItem(R.id.complete_menu);
		// The save is asynchronous, and the test waits for the form to finish.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The form reports 500 as its result code. The saved record shows female stored as sex 1
		// and level B as intentionLevel 2.
		assertEquals(500, shadowOf(add).getResultCode());
		JSONObject saved = call("customer/list").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("孙小美 13900003051 1 2", saved.getString("name") + " " + saved.getString("phone") + " "
				+ saved.getIntValue("sex") + " " + saved.getIntValue("intentionLevel"));
		// Handing that result code to MainActivity makes the list reload and show the new
		// customer.
		shadowOf(main).receiveResult(request, 500, null);
		waitForRows(main, "[孙小美]");
	}
}
