/*
 * Tests the SMS composer. bean builds a SelectCustomerBean, text reads a TextView, and the two
 * wait helpers poll the template list for a count or for given content at a position. Tests open
 * the activity with one customer, with a list of checked and unchecked customers plus preset
 * content, or with no extras. They then check the SENDTO intent and its result, the guard against
 * a blank message, the result returned for picking recipients, and saving, editing, pinning and
 * deleting templates.
 */
package com.synozo.salewinner.ui.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.SelectCustomerBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SendSmsActivityTest extends AppTestBase {

	/**
	 * The bean goes into the start intent, and a list of them comes back through
	 * getSerializableExtra in the pick test.
	 */
	private static SelectCustomerBean bean(String id, String name, String phone, boolean checked) {
		SelectCustomerBean c = new SelectCustomerBean();
		c.id = id;
		c.name = name;
		c.phone = phone;
		c.checked = checked;
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void waitForTemplates(final ListView list, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private void waitForTemplate(final ListView list, final int position, final String content) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// content is the receiver of equals, so a null item yields false instead of
				// throwing.
				return content.equals(list.getAdapter().getItem(position));
			}
		});
	}

	@Test
	public void anSmsToOneCustomerFromATemplate() throws Exception {
		logIn("13700000004", "pass123");
		String id = addCustomer("赵六", "13922220003");
		// One seeded template means the list settles at exactly one row.
		call("messageTemplate/add", "content", "您好，周末有新盘开放，欢迎来看房");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SendSmsActivity.class)
				.putExtra("customer", bean(id, "赵六", "13922220003", false));
		final SendSmsActivity activity = Robolectric.buildActivity(SendSmsActivity.class, start).setup().get();
		assertEquals("赵六", text(activity, R.id.sms_receivers));
		ListView templates = (ListView) activity.findViewById(R.id.sms_template_list);
		waitForTemplates(templates, 1);

		// Tapping a template puts its text in the message, which Send then uses as sms_body.
		templates.performItemClick(null, 0, 0);
		activity.findViewById(R.id.sms_send).performClick();
		// Send starts ACTION_SENDTO with the customer's smsto URI and then finishes the activity
		// with RESULT_OK.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13922220003", sms.getDataString());
		assertEquals("您好，周末有新盘开放，欢迎来看房", sms.getStringExtra("sms_body"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void recipientsArePickedInTheListAndAnEmptyMessageIsNotSent() throws Exception {
		logIn("13700000005", "pass123");
		ArrayList<SelectCustomerBean> customers = new ArrayList<SelectCustomerBean>();
		customers.add(bean("1", "甲", "13922220011", true));
		customers.add(bean("2", "乙", "13922220012", false));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SendSmsActivity.class)
				.putExtra("customers", customers).putExtra("content", "周末看房");
		SendSmsActivity activity = Robolectric.buildActivity(SendSmsActivity.class, start).setup().get();
		// Only the checked customer appears among the receivers.
		assertEquals("甲", text(activity, R.id.sms_receivers));
		assertEquals("周末看房", text(activity, R.id.sms_content));

		((EditText) activity.findViewById(R.id.sms_content)).setText(" ");
		activity.findViewById(R.id.sms_send).performClick();
		assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.sms_content)).setText("明天见");
		// Picking recipients finishes at once with RESULT_PICK_CUSTOMERS and returns the current
		// text and the whole customer list with its checked flags unchanged.
		activity.findViewById(R.id.sms_pick).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(SendSmsActivity.RESULT_PICK_CUSTOMERS, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("明天见", data.getStringExtra("content"));
		@SuppressWarnings("unchecked")
		List<SelectCustomerBean> back = (List<SelectCustomerBean>) data.getSerializableExtra("customers");
		assertEquals(2, back.size());
		assertTrue(back.get(0).checked);
		assertFalse(back.get(1).checked);
	}

	@Test
	public void templatesAreSavedEditedStuckAndDeleted() throws Exception {
		logIn("13700000006", "pass123");
		call("messageTemplate/add", "content", "模板一");
		SendSmsActivity activity = Robolectric.buildActivity(SendSmsActivity.class).setup().get();
		ListView templates = (ListView) activity.findViewById(R.id.sms_template_list);
		waitForTemplates(templates, 1);
		((EditText) activity.findViewById(R.id.sms_content)).setText("模板二");
		activity.findViewById(R.id.sms_save_template).performClick();
		waitForTemplates(templates, 2);
		// The new template is placed first, ahead of the seeded one.
		assertEquals("模板二", templates.getAdapter().getItem(0));

		// Long press: 编辑, 置顶, 删除.
		templates.getOnItemLongClickListener().onItemLongClick(templates, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("模板一（改）");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTemplate(templates, 1, "模板一（改）");
		templates.getOnItemLongClickListener().onItemLongClick(templates, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Pinning moves the edited template to position 0.
		waitForTemplate(templates, 0, "模板一（改）");
		templates.getOnItemLongClickListener().onItemLongClick(templates, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Deleting the item at position 1 leaves only the edited template.
		waitForTemplates(templates, 1);
		assertEquals("模板一（改）", templates.getAdapter().getItem(0));
	}
}
