/*
 * Drives the contact-import screen under Robolectric against a fake phone book registered under
 * the contacts authority. Each test logs in, fills PhoneBook's row list, opens ContactActivity
 * (directly or through the add-customer form's import link) and polls the main looper until the
 * list has loaded. The first test selects contacts by search and by list, confirms the add, and
 * checks the customer phone list the service returns. The second checks that rows with a blank or
 * missing name or sort key still load. tap is the shared way to select a contact by the name its
 * row shows.
 */
package com.synozo.salewinner.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.ContactBean;
import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ui.customer.AddCustomerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactActivityTest extends AppTestBase {

	/** The phone book: rows of number, name and sort key, paged by the "limit offset,count" the app puts after its sort order. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * The test fills this after the provider is registered, and query reads it on every call,
		 * so the rows present when the screen loads are the ones it sees.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY });
			// Paging comes only from the sort-order text, and selection and projection are
			// ignored. For example, "limit 2,10" over 3 rows gives from 2 and to min(3, 12) = 3,
			// so one row comes back. Without a match, every row is returned.
			Matcher limit = Pattern.compile("limit (\\d+),(\\d+)").matcher(sortOrder);
			int from = 0;
			int to = rows.size();
			if (limit.find()) {
				from = Integer.parseInt(limit.group(1));
				to = Math.min(to, from + Integer.parseInt(limit.group(2)));
			}
			for (int i = from; i < to; i++) {
				cursor.addRow(rows.get(i));
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Taps the name of a contact in one of the screen's lists. */
	private static void tap(ContactActivity screen, int list, String name) {
		ListView view = (ListView) screen.findViewById(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// The match is on the bean's name, so a contact without a name has to be tapped by
			// whatever name the screen gives it; the second test uses the number.
			if (((ContactBean) view.getAdapter().getItem(i)).getName().equals(name)) {
				// Builds the row's view fresh from the adapter and clicks its name area, which
				// selects the contact, as the count after two taps shows.
				view.getAdapter().getView(i, null, view).findViewById(R.id.contact_name_layout).performClick();
				return;
			}
		}
		// Reached only when no row in that list carries the name.
		fail("no " + name);
	}

	@Test
	public void twoContactsFoundByInitialsAndByListAreAddedAsCustomersAndAKnownCustomerIsMarked() throws Exception {
		logIn("13800008001", "secret8");
		PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		book.rows.add(new Object[] { "13900008002", "李四", "LI 李 SI 四" });
		book.rows.add(new Object[] { "13900008003", "王五", "WANG 王 WU 五" });
		book.rows.add(new Object[] { "139 0000-8001", "张三", "ZHANG 张 SAN 三" });
		// 王五 is a customer already, stored as the customers' phones are; a stored phone left blank before it does not stop the marking.
		RuntimeExceptionDao<CustomerPhoneBean, Integer> phones = DAOHelper.getCustomerPhoneBeans(RuntimeEnvironment.getApplication());
		phones.create(new CustomerPhoneBean());
		CustomerPhoneBean wang = new CustomerPhoneBean();
		// addCustomer returns the server id as text, and the local phone row is keyed by that id.
		wang.setId(Integer.parseInt(addCustomer("王五", "13900008003")));
		wang.setPhone("13900008003");
		phones.create(wang);

		AddCustomerActivity form = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		form.findViewById(R.id.txt_import_contacts).performClick();
		// Kept so the screen's result can later be handed back to the form under the same request.
		Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
		final ContactActivity screen = follow(form, ContactActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.city_list);
		// Each poll advances the main looper by 100 ms so posted and delayed loading work runs.
		// Both conditions are needed: the loading view must be gone and the count must reach 3, so
		// a half-filled list does not pass.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE && list.getAdapter().getCount() == 3;
		});
		assertTrue(((ContactBean) list.getAdapter().getItem(2)).isAdd());
		screen.findViewById(R.id.bottom_add).performClick();
		// With nothing selected, the add button only shows this toast.
		assertEquals("你还没有选择你要添加的客户", ShadowToast.getTextOfLatestToast());
		// Select-all over the three found by number leaves out 王五, a customer already; pressed again it clears.
		((EditText) screen.findViewById(R.id.contact_search)).setText("1390000800");
		screen.findViewById(R.id.all).performClick();
		// The 2 is the three matches minus 王五. 张三's stored number "139 0000-8001" can only match
		// if its space and dash are ignored.
		assertEquals("添加客户(2)", ((TextView) screen.findViewById(R.id.bottom_add_text)).getText().toString());
		screen.findViewById(R.id.all).performClick();

		((EditText) screen.findViewById(R.id.contact_search)).setText("zs");
		assertEquals(1, ((ListView) screen.findViewById(R.id.search_list)).getAdapter().getCount());
		tap(screen, R.id.search_list, "张三");
		screen.findViewById(R.id.contact_search_close).performClick();
		tap(screen, R.id.city_list, "李四");
		// 张三, picked in the search results, stays selected after the search closes, so together
		// with 李四 the count is 2.
		assertEquals("添加客户(2)", ((TextView) screen.findViewById(R.id.bottom_add_text)).getText().toString());
		// Back with contacts selected asks first; the user stays to add them.
		screen.findViewById(R.id.back_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("leave")).getDialog().findViewById(R.id.confirm_btn).performClick();
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.bottom_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View confirm = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName())).getView();
		assertEquals("确认添加2个联系人为客户？", ((TextView) confirm.findViewById(R.id.http_result_message)).getText().toString());
		// In this dialog, the button with the cancel id is the one that goes ahead with the add.
		confirm.findViewById(R.id.http_result_cancel).performClick();
		waitUntil(screen::isFinishing);
		// Delivers the screen's result code to the form under the captured request; the form then
		// reports 500 as its own result.
		shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), null);
		assertEquals(500, shadowOf(form).getResultCode());
		// A TreeSet sorts the "name phone" pairs, so the check does not depend on the order the
		// service returns them in. 张三 comes back as 13900008001, without the space and dash.
		TreeSet<String> customers = new TreeSet<String>();
		for (Object c : call("customer/phoneList").getJSONArray("data")) {
			customers.add(((JSONObject) c).getString("name") + " " + ((JSONObject) c).getString("phone"));
		}
		assertEquals("[张三 13900008001, 李四 13900008002, 王五 13900008003]", customers.toString());
	}

	@Test
	public void rowsWithoutANameOrSortKeyAreListedWithTheRest() throws Exception {
		logIn("13800008101", "secret8");
		PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// 李四 has an empty sort key and the next row has no name or sort key at all; the list must
		// still reach three rows.
		book.rows.add(new Object[] { "13900008102", "李四", "" });
		book.rows.add(new Object[] { "13900008103", null, null });
		book.rows.add(new Object[] { "13900008104", "王五", "WANG 王 WU 五" });
		final ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.city_list);
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getAdapter().getCount() == 3;
		});
		// The nameless row is found by its number, so the screen shows the number where the name
		// is missing.
		tap(screen, R.id.city_list, "13900008103");
	}
}
