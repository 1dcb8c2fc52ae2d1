/*
 * Exercises the customer detail screen and the screens it opens, under Robolectric, against the
 * service reached through AppTestBase's call and customer helpers. A test logs in, creates a
 * customer and opens CustomerDetailActivity on a chosen tab. It then acts on that tab's fragment,
 * follows the activity this starts and drives that screen. Finally it hands the result back with
 * receiveResult, using the intent kept in editorIntent or focusIntent. Checks cover both what the
 * tab shows and what the service stored. Helpers idle the main looper before reading fragments or
 * dialogs, because fragment transactions and dialog shows are posted rather than run at once.
 */
package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.alarm.Alarms;
import com.synozo.salewinner.bean.BuildingBean;
import com.synozo.salewinner.bean.RecordBean;
import com.synozo.salewinner.fragment.dialog.BottomDialogFragment;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.ui.base.BaseUploadImageActivity;
import com.synozo.salewinner.ui.sms.SendSmsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;

public class CustomerDetailTest extends AppTestBase {

	/** The intents the detail opened the editor and the focus-building screen with, to answer them. */
	private Intent editorIntent, focusIntent;

	private String customer(String name, String phone) throws Exception {
		// Every test logs in as the same account, so customers created later in a test with
		// addCustomer belong to it as well.
		logIn("13900000001", "secret1");
		return addCustomer(name, phone);
	}

	private CustomerDetailActivity open(String id, int tab) {
		// customerId picks the customer and tabIndex picks the first tab shown. The tests use 0
		// for info, 1 for focus buildings and 2 for visits.
		Intent intent = new Intent().putExtra("customerId", id).putExtra("tabIndex", tab);
		return Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T tab(CustomerDetailActivity detail, Class<T> type) {
		// Idling first lets pending fragment transactions finish, for example after a tab click,
		// before the manager is searched. The first fragment of the requested type is returned.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View dialogView(FragmentActivity host, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the dialog window's decor view so that findViewById reaches the views inside the
		// dialog.
		return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** A list's own adapter (PullToRefreshListView adds a header). */
	private static ListAdapter adapterOf(View list) {
		ListAdapter adapter = (list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list).getAdapter();
		// Without unwrapping, position 0 would be the header and getCount would include it; the
		// item checks rely on data rows counting from 0.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private AddFocusBuildingActivity openFocusAdd(CustomerDetailActivity detail) {
		tab(detail, FocusBuildingFragment.class).getView().findViewById(R.id.bottom_add).performClick();
		// Peeking leaves the intent queued; the copy is kept so saveFocus can answer it.
		focusIntent = shadowOf(detail).peekNextStartedActivity();
		return follow(detail, AddFocusBuildingActivity.class);
	}

	private void pickStatus(AddFocusBuildingActivity screen, int row) {
		// Opens the bottom list of statuses. Row r is stored as status r + 1: row 1 gives 2 and
		// row 5 gives 6, as the focus tests check.
		screen.findViewById(R.id.status_layout).performClick();
		((ListView) dialogView(screen, BottomDialogFragment.class.getName()).findViewById(R.id.bottom_dialog_list)).performItemClick(null, row, row);
	}

	/** Saves the focus building and hands the answer to the tab that asked. */
	private void saveFocus(final AddFocusBuildingActivity screen, CustomerDetailActivity detail) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.complete_menu);
		waitUntil(() -> screen.isFinishing());
		// Delivering the result code and data under the kept intent is what lets the focus tab
		// reload its list.
		shadowOf(detail).receiveResult(focusIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The info tab, loaded; then its edit action, which opens the editor. */
	private CustomerEditActivity openEditor(final CustomerDetailActivity detail) throws Exception {
		final View info = tab(detail, CustomerInfoFragment.class).getView();
		// Waits for the name to appear, because the edit action starts nothing while no customer
		// has loaded.
		waitUntil(() -> !text(info, R.id.txt_customer_name).isEmpty());
		shadowOf(detail).clickMenuItem(R.id.action_customer_edit);
		editorIntent = shadowOf(detail).peekNextStartedActivity();
		return follow(detail, CustomerEditActivity.class);
	}

	@Test
	public void detailOpensOnTheTabAskedAndOffersCallAndSms() throws Exception {
		String id = customer("王先生", "13811112222");
		call("followRecord/add", "customerId", id, "remark", "看了样板间");
		// Tab 2 opens on the visit list, which must show the record added through the service
		// before the screen opened.
		final CustomerDetailActivity detail = open(id, 2);
		final ListAdapter records = adapterOf(tab(detail, CustomerVisitFragment.class).getView().findViewById(R.id.follow_list));
		waitUntil(() -> records.getCount() == 1);
		assertEquals("看了样板间", ((RecordBean) records.getItem(0)).getRemark());

		detail.findViewById(R.id.tab_info).performClick();
		final View info = tab(detail, CustomerInfoFragment.class).getView();
		waitUntil(() -> "王先生".equals(text(info, R.id.txt_customer_name)));
		assertEquals("13811112222", text(info, R.id.txt_customer_phone));
		info.findViewById(R.id.img_tel).performClick();
		// Calling goes through a confirm dialog whose cancel-id button places the call. The
		// resulting intent is ACTION_CALL with a tel: URI for the shown phone.
		dialogView(detail, HttpResultDialog.class.getName()).findViewById(R.id.http_result_cancel).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13811112222", dial.getDataString());
		info.findViewById(R.id.img_send_sms).performClick();
		SendSmsActivity sms = follow(detail, SendSmsActivity.class);
		assertEquals("王先生", text(sms.getWindow().getDecorView(), R.id.sms_receivers));

		detail.findViewById(R.id.tab_focus).performClick();
		final View focus = tab(detail, FocusBuildingFragment.class).getView();
		// For a customer with no buildings, the focus tab shows its no-data view, and switching
		// tabs hides the info view.
		waitUntil(() -> focus.findViewById(R.id.v_nodata).isShown());
		assertFalse(info.isShown());
	}

	@Test
	public void theInfoTabsActionsWaitForACustomerThatDidNotLoad() throws Exception {
		customer("卫先生", "13811115555");
		// Id 999 is a customer that does not load, so the info tab stays empty.
		CustomerDetailActivity detail = open("999", 0);
		View info = tab(detail, CustomerInfoFragment.class).getView();
		for (int id : new int[] {R.id.img_tel, R.id.v_set_alert, R.id.v_share, R.id.v_work_address, R.id.v_home_address}) {
			info.findViewById(id).performClick();
		}
		shadowOf(detail).clickMenuItem(R.id.action_customer_edit);
		// getNextStartedActivity reads the same queue that the taps above would have filled. A
		// null result therefore shows that neither those taps nor the edit menu started an
		// activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void editedCustomerIsSavedAndShownOnTheInfoTab() throws Exception {
		String id = customer("李女士", "13822223333");
		CustomerDetailActivity detail = open(id, 0);
		final CustomerEditActivity edit = openEditor(detail);
		((EditText) edit.findViewById(R.id.edt_name)).setText("李丽");
		// The click is repeated on each poll until the dialog fragment exists, because an earlier
		// click does not show it.
		waitUntil(() -> {
			edit.findViewById(R.id.v_content_1).performClick();
			return edit.getSupportFragmentManager().findFragmentByTag("dailog_customer_area1") != null;
		});
		View area = dialogView(edit, "dailog_customer_area1");
		((Spinner) ((ViewGroup) area.findViewById(R.id.area_groups)).getChildAt(3).findViewById(R.id.area_spinner)).setSelection(2);
		area.findViewById(R.id.area_ok).performClick();
		assertEquals("100-200万", text(edit.getWindow().getDecorView(), R.id.txt_area1_condition2_value));
		edit.findViewById(R.id.v_birthday).performClick();
		View date = dialogView(edit, "dailog_date_picker");
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1990, 4, 20);
		date.findViewById(R.id.date_ok).performClick();

		shadowOf(edit).clickMenuItem(R.id.action_customer_edit_submit);
		waitUntil(() -> edit.isFinishing());
		assertEquals(CustomerEditActivity.RESULT_CODE, shadowOf(edit).getResultCode());
		// Delivered under the intent openEditor kept, so the detail can match it to its request
		// before the info tab is read.
		shadowOf(detail).receiveResult(editorIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		View info = tab(detail, CustomerInfoFragment.class).getView();
		assertEquals("李丽", text(info, R.id.txt_customer_name));
		assertEquals("1990-05-20", text(info, R.id.txt_birthday));
		JSONObject saved = customer(id);
		assertEquals("李丽", saved.getString("name"));
		assertEquals(2, saved.getIntValue("buyBudget"));
		assertEquals("1990-05-20", saved.getString("birthday"));
	}

	@Test
	public void anEmptyNameIsRefusedBeforeSaving() throws Exception {
		String id = customer("赵先生", "13833334444");
		CustomerEditActivity edit = openEditor(open(id, 0));
		((EditText) edit.findViewById(R.id.edt_name)).setText(" ");
		shadowOf(edit).clickMenuItem(R.id.action_customer_edit_submit);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("赵先生", customer(id).getString("name"));
	}

	@Test
	public void focusBuildingIsAddedFromASuggestion() throws Exception {
		String other = customer("钱先生", "13844445555");
		// The suggestion comes from another customer's focus building, saved with status 1.
		call("customer/addCustomerProject", "customerId", other, "projectName", "万科城", "status", "1");
		// No new logIn, so the session opened by customer above is kept.
		String id = addCustomer("孙女士", "13855556666");
		CustomerDetailActivity detail = open(id, 1);
		AddFocusBuildingActivity add = openFocusAdd(detail);
		// 关注1 is the title for this customer's first focus building.
		assertEquals("关注1", text(add.getWindow().getDecorView(), R.id.title));
		EditText name = (EditText) add.findViewById(R.id.name);
		name.requestFocus();
		name.setText("万科");
		final ListView suggestions = (ListView) add.findViewById(R.id.auto_building_list);
		// The partial name "万科" yields exactly one match, 万科城.
		waitUntil(() -> suggestions.getAdapter().getCount() == 1);
		assertTrue(suggestions.isShown());
		suggestions.performItemClick(null, 0, 0);
		assertEquals("万科城", name.getText().toString());
		pickStatus(add, 1);
		saveFocus(add, detail);
		final ListAdapter rows = adapterOf(tab(detail, FocusBuildingFragment.class).getView().findViewById(R.id.list));
		waitUntil(() -> rows.getCount() == 1);
		assertEquals("万科城", ((BuildingBean) rows.getItem(0)).getProjectName());
		// Status row 1 was stored as 2.
		assertEquals(2, ((BuildingBean) rows.getItem(0)).getStatus());
	}

	@Test
	public void aHistoryRowCanBeTakenBeforeTyping() throws Exception {
		String id = customer("吴女士", "13877778888");
		CustomerDetailActivity detail = open(id, 1);
		AddFocusBuildingActivity first = openFocusAdd(detail);
		((EditText) first.findViewById(R.id.name)).setText("绿地中心");
		pickStatus(first, 0);
		saveFocus(first, detail);
		final ListAdapter rows = adapterOf(tab(detail, FocusBuildingFragment.class).getView().findViewById(R.id.list));
		waitUntil(() -> rows.getCount() == 1);

		AddFocusBuildingActivity second = openFocusAdd(detail);
		EditText name = (EditText) second.findViewById(R.id.name);
		name.requestFocus();
		ListView history = (ListView) second.findViewById(R.id.auto_building_list);
		// Focusing the still-empty name field shows names saved earlier as history, before any
		// text is typed.
		assertTrue(history.isShown());
		history.performItemClick(null, 0, 0);
		assertEquals("绿地中心", name.getText().toString());
		pickStatus(second, 2);
		saveFocus(second, detail);
		waitUntil(() -> rows.getCount() == 2);
		// The second save adds a row after the first instead of replacing it.
		assertEquals("绿地中心", ((BuildingBean) rows.getItem(1)).getProjectName());
	}

	@Test
	public void tappingAFocusBuildingOpensItForEditing() throws Exception {
		String id = customer("周先生", "13866667777");
		call("customer/addCustomerProject", "customerId", id, "projectName", "保利花园", "status", "1");
		CustomerDetailActivity detail = open(id, 1);
		final View list = tab(detail, FocusBuildingFragment.class).getView().findViewById(R.id.list);
		final ListAdapter rows = adapterOf(list);
		waitUntil(() -> rows.getCount() == 1);
		// The row view is built with the inner ListView as its parent and then clicked, which
		// opens the building in the editor.
		rows.getView(0, null, ((PullToRefreshListView) list).getRefreshableView()).performClick();
		focusIntent = shadowOf(detail).peekNextStartedActivity();
		AddFocusBuildingActivity edit = follow(detail, AddFocusBuildingActivity.class);
		View form = edit.getWindow().getDecorView();
		// Editing an existing building keeps the title 关注1, and status 1 reads 未带看.
		assertEquals("关注1", text(form, R.id.title));
		assertEquals("保利花园", text(form, R.id.name));
		assertEquals("未带看", text(form, R.id.status));
		pickStatus(edit, 5);
		// Status 6 (row 5) shows focus_item4, after which the area and commission are filled.
		assertTrue(edit.findViewById(R.id.focus_item4).isShown());
		((EditText) edit.findViewById(R.id.area)).setText("89.5");
		((EditText) edit.findViewById(R.id.commission)).setText("5000");
		saveFocus(edit, detail);
		// The count staying at 1 shows that the edit updated the row rather than adding one.
		waitUntil(() -> rows.getCount() == 1 && ((BuildingBean) rows.getItem(0)).getStatus() == 6);
		assertEquals(89.5, ((BuildingBean) rows.getItem(0)).getQianyueHouseArea(), 0.001);
		assertEquals(5000, ((BuildingBean) rows.getItem(0)).getCommission());
	}

	@Test
	public void visitRecordIsTypedAndDictated() throws Exception {
		String id = customer("郑先生", "13888889999");
		CustomerDetailActivity detail = open(id, 2);
		View visit = tab(detail, CustomerVisitFragment.class).getView();
		visit.findViewById(R.id.bottom_add).performClick();
		Intent asked = shadowOf(detail).peekNextStartedActivity();
		final AddVisitRecordActivity add = follow(detail, AddVisitRecordActivity.class);
		EditText content = (EditText) add.findViewById(R.id.add_content);
		content.setText("看了样板间，");
		add.findViewById(R.id.add_speech).performClick();
		// Here the speech button's AlertDialog holds an EditText. Its positive button appends the
		// text to what is already typed, giving 看了样板间，下周再约.
		AlertDialog speech = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(speech).getView()).setText("下周再约");
		speech.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idled so the posted update to the content field runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("看了样板间，下周再约", content.getText().toString());
		shadowOf(add).clickMenuItem(R.id.complete_menu);
		waitUntil(() -> add.isFinishing());
		shadowOf(detail).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		final ListAdapter records = adapterOf(visit.findViewById(R.id.follow_list));
		waitUntil(() -> records.getCount() == 1);
		assertEquals("看了样板间，下周再约", ((RecordBean) records.getItem(0)).getRemark());
	}

	@Test
	public void aVisitRecordWrittenFromTheInfoTabShowsOnTheVisitTabPickedAgain() throws Exception {
		String id = customer("蒋先生", "13811113333");
		CustomerDetailActivity detail = open(id, 2);
		// Waiting for the empty state makes sure the visit tab has loaded once before the record
		// is written.
		waitUntil(() -> tab(detail, CustomerVisitFragment.class).getView().findViewById(R.id.v_nodata).isShown());
		detail.findViewById(R.id.tab_info).performClick();
		tab(detail, CustomerInfoFragment.class).getView().findViewById(R.id.btn_add_visit).performClick();
		final AddVisitRecordActivity add = follow(detail, AddVisitRecordActivity.class);
		((EditText) add.findViewById(R.id.add_content)).setText("电话约了周末看房");
		shadowOf(add).clickMenuItem(R.id.complete_menu);
		waitUntil(() -> add.isFinishing());
		// No result is handed back here, so the record appears only because picking the visit tab
		// again reloads its list.
		detail.findViewById(R.id.tab_visit).performClick();
		final ListAdapter records = adapterOf(tab(detail, CustomerVisitFragment.class).getView().findViewById(R.id.follow_list));
		waitUntil(() -> records.getCount() == 1);
		assertEquals("电话约了周末看房", ((RecordBean) records.getItem(0)).getRemark());
	}

	/** Sets 2031-06-day 14:30 with the type in the info tab's reminder dialog. */
	private void setReminder(CustomerDetailActivity detail, int day, int type) throws Exception {
		// Counted first so that the wait below ends on this save's toast rather than an earlier
		// one.
		final int toasts = ShadowToast.shownToastCount();
		tab(detail, CustomerInfoFragment.class).getView().findViewById(R.id.v_set_alert).performClick();
		View dialog = dialogView(detail, "dailog_set_alert");
		((DatePicker) dialog.findViewById(R.id.clock_date)).updateDate(2031, 5, day);
		((TimePicker) dialog.findViewById(R.id.clock_time)).setCurrentHour(14);
		((TimePicker) dialog.findViewById(R.id.clock_time)).setCurrentMinute(30);
		((RadioGroup) dialog.findViewById(R.id.clock_type)).check(type);
		dialog.findViewById(R.id.clock_submit).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("提醒修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachReminderChangeOnTheInfoTabStartsFromTheLastAndMovesThePhoneAlarm() throws Exception {
		String id = customer("韩女士", "13811114444");
		CustomerDetailActivity detail = open(id, 0);
		final View info = tab(detail, CustomerInfoFragment.class).getView();
		waitUntil(() -> !text(info, R.id.txt_customer_name).isEmpty());
		// A type-2 reminder sets and enables the phone alarm kept under the customer's id.
		setReminder(detail, 18, R.id.clock_type_2);
		assertTrue(Alarms.getAlarm(detail, Integer.parseInt(id)).enabled);
		setReminder(detail, 20, R.id.clock_type_2);
		// The alarm moves to the second save's time: 2031-06-20 14:30 in the default time zone, as
		// milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-06-20 14:30").getTime(), Alarms.getAlarm(detail, Integer.parseInt(id)).time);
		// Switching to type 1 keeps the date but stores remindType 1 and disables the alarm.
		setReminder(detail, 20, R.id.clock_type_1);
		assertEquals(1, customer(id).getIntValue("remindType"));
		assertFalse(Alarms.getAlarm(detail, Integer.parseInt(id)).enabled);
	}

	@Test
	public void theInfoTabShowsTheWorkAddressOnTheMap() throws Exception {
		String id = customer("冯女士", "13899990000");
		// The address and coordinates are saved through the service. The map prints them to six
		// decimals, so 31.2397 shows as 31.239700.
		call("customer/edit", "id", id, "workAddress", "世纪大道100号", "workAdd_latitude", "31.2397", "workAdd_longitude", "121.4998");
		CustomerDetailActivity detail = open(id, 0);
		final View info = tab(detail, CustomerInfoFragment.class).getView();
		waitUntil(() -> "世纪大道100号".equals(text(info, R.id.txt_work_address)));
		info.findViewById(R.id.v_work_address).performClick();
		SiteMapActivity map = follow(detail, SiteMapActivity.class);
		assertEquals("纬度 31.239700，经度 121.499800", text(map.getWindow().getDecorView(), R.id.map_point));
		// Opened from the info tab, the map only shows the place; its confirm button stays hidden.
		assertFalse(map.findViewById(R.id.map_confirm).isShown());
	}

	@Test
	public void anAddressPickedForTheEditorComesBackUnderItsRequestCode() throws Exception {
		String id = customer("陈先生", "13800001111");
		final CustomerEditActivity edit = openEditor(open(id, 0));
		edit.findViewById(R.id.v_home_address).performClick();
		Intent asked = shadowOf(edit).peekNextStartedActivity();
		final SiteMapActivity map = follow(edit, SiteMapActivity.class);
		// With no point picked yet, the map shows 尚未选点, and the address is typed in instead.
		assertEquals("尚未选点", text(map.getWindow().getDecorView(), R.id.map_point));
		((EditText) map.findViewById(R.id.map_address)).setText("浦东新区世纪大道100号");
		map.findViewById(R.id.map_confirm).performClick();
		waitUntil(() -> map.isFinishing());
		// The map finishes with result code 2, and the editor shows the address as the home
		// address; once submitted, it is saved as liveAddress.
		assertEquals(2, shadowOf(map).getResultCode());
		shadowOf(edit).receiveResult(asked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("浦东新区世纪大道100号", text(edit.getWindow().getDecorView(), R.id.txt_home_address));
		shadowOf(edit).clickMenuItem(R.id.action_customer_edit_submit);
		waitUntil(() -> edit.isFinishing());
		assertEquals("浦东新区世纪大道100号", customer(id).getString("liveAddress"));
	}

	/** The platform's media scanner, which a camera intent's file output goes through; here the file keeps its path. */
	@Implements(MediaStore.class)
	public static class NoMediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@Test
	@Config(shadows = NoMediaScanner.class)
	public void aPhotoTakenWhileTheAppProcessWasKilledGoesToTheCropScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Run once only to fill editorIntent; the editor under test is then built again from that
		// intent.
		openEditor(open(customer("周先生", "13800002222"), 0));
		ActivityController<CustomerEditActivity> first = Robolectric.buildActivity(CustomerEditActivity.class, editorIntent).setup();
		first.get().findViewById(R.id.img_customer_header).performClick();
		dialogView(first.get(), "fragment_getimagetype").findViewById(R.id.btnFromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(first.get()).getNextStartedActivityForResult();
		// The file the camera was asked to write to, which later has to reach the crop screen.
		String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Bundle saved = new Bundle();
		// State is saved after stop, as happens before the platform kills a stopped process.
		first.pause().stop().saveInstanceState(saved);
		// A new process starts with the class's static fields at their initial values.
		Field name = BaseUploadImageActivity.class.getDeclaredField("localTempImageFileName");
		name.setAccessible(true);
		// With the static name emptied, the restored screen can only recover the photo's path from
		// the saved Bundle.
		name.set(null, "");
		CustomerEditActivity again = Robolectric.buildActivity(CustomerEditActivity.class, editorIntent).setup(saved).get();
		// A camera that writes to EXTRA_OUTPUT returns no data intent, so null is passed.
		again.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		// The next screen started must receive the original photo path in its "path" extra.
		assertEquals(photo, shadowOf(again).getNextStartedActivity().getStringExtra("path"));
	}
}
