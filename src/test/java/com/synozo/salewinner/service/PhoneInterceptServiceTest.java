/*
 * Exercises the call-interception service through fake telephony broadcasts. The setup logs in and
 * adds a customer, then restarts MainActivity with only the stored session. It waits until that
 * customer's phone is in the local database and runs by hand the service MainActivity asked to
 * start. phoneState and the call helpers send ringing, off-hook and idle states, and popup finds
 * the after-call window the service adds to the window manager. The tests cover the popup for
 * customer, unknown and landline numbers, silencing after a cancel or by the more-tab switches,
 * and the call count the server keeps in callPhoneLiveness.
 */
package com.synozo.salewinner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.customer.AddCustomerActivity;
import com.synozo.salewinner.ui.customer.AddVisitRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PhoneInterceptServiceTest extends AppTestBase {

	/**
	 * Every helper uses this application: broadcasts, services and windows all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String customerId;
	/**
	 * The started main screen is kept so the third test can tap its more-tab switches.
	 */
	private MainActivity main;

	/** A customer 张三; the app starts again with the stored session, loads the customers' phones and runs the service it started. */
	@Before
	public void aCustomerAndTheAppStarted() throws Exception {
		logIn("13800008201", "secret82");
		customerId = addCustomer("张三", "13900008201");
		// Clearing the in-memory session makes MainActivity work from the stored session alone.
		HttpUtil.setAutoSession("");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tests rely on the customer's phone being in the local customer-phone table before
		// any call is simulated.
		waitUntil(() -> !DAOHelper.getCustomerPhoneBeans(app).queryForEq("c_phone", "13900008201").isEmpty());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PhoneInterceptService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so the service is built here from the
		// recorded intent and given onCreate and onStartCommand, with flags 0 and start id 1.
		Robolectric.buildService(PhoneInterceptService.class, started).create().startCommand(0, 1);
	}

	private void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		// Idling delivers the broadcast to registered receivers before the helper returns, so each
		// state is handled in order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A call from number, answered and hung up. */
	private void incomingCall(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
		// The idle state carries no number, so the service must keep the number from the ringing
		// state to know who called.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	/** The after-call popup on the screen, or null. */
	private View popup() {
		// Robolectric's shadow of the window manager lists every view added to it; the popup is
		// the one holding pop_window.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view.findViewById(R.id.pop_window) != null) {
				return view;
			}
		}
		return null;
	}

	/** A call to number, picked up and hung up. */
	private void outgoingCall(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		// Only the new-outgoing-call broadcast names the number; the off-hook and idle states that
		// follow carry none.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	private int liveness() throws Exception {
		// Reads the server's count of calls made to customers from user/myData.
		return call("user/myData").getJSONObject("data").getIntValue("callPhoneLiveness");
	}

	@Test
	public void afterCallsTheCustomerGetsAVisitRecordTheUnknownNumberIsAddedAndAnotherAndTheCustomerAreSilenced() throws Exception {
		incomingCall("13900008201");
		// A known customer's number brings a question about adding a visit record, naming the
		// customer and the number.
		assertEquals("是否去添加张三 13900008201的跟进记录？", ((TextView) popup().findViewById(R.id.pop_content)).getText().toString());
		popup().findViewById(R.id.confirm_btn).performClick();
		Intent record = shadowOf(app).getNextStartedActivity();
		assertEquals(AddVisitRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(customerId, record.getStringExtra("customer_id"));
		// Confirming removes the popup from the window manager.
		assertNull(popup());

		incomingCall("13900008299");
		// An unknown number brings a question about adding it as a customer instead.
		assertEquals("是否要将 13900008299添加到客户列表？", ((TextView) popup().findViewById(R.id.pop_content)).getText().toString());
		popup().findViewById(R.id.confirm_btn).performClick();
		AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The number from the call arrives prefilled in the new-customer form.
		assertEquals("13900008299", ((EditText) add.findViewById(R.id.edt_phone)).getText().toString());
		((EditText) add.findViewById(R.id.edt_name)).setText("李四");
		shadowOf(add).clickMenuItem(R.id.complete_menu);
		// Saving is asynchronous; the form finishes once the save is done, and after that the
		// server search finds the new name.
		waitUntil(add::isFinishing);
		assertEquals("李四", call("customer/list", "search", "13900008299").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("name"));

		incomingCall("13900008298");
		popup().findViewById(R.id.cancel_btn).performClick();
		// Cancel also removes the popup, and the repeat call below shows the number is remembered
		// and not asked about again.
		assertNull(popup());
		incomingCall("13900008298");
		assertNull(popup());

		incomingCall("13900008201");
		popup().findViewById(R.id.cancel_btn).performClick();
		incomingCall("13900008201");
		// A cancel on the customer's popup silences that customer as well.
		assertNull(popup());
	}

	@Test
	public void aLandlineCallAfterTheCustomersAsksAboutTheLandline() throws Exception {
		incomingCall("13900008201");
		popup().findViewById(R.id.confirm_btn).performClick();
		// After a customer call, a landline-style number still gets the add-customer question,
		// both incoming here and outgoing below.
		incomingCall("01088668201");
		assertEquals("是否要将 01088668201添加到客户列表？", ((TextView) popup().findViewById(R.id.pop_content)).getText().toString());
		popup().findViewById(R.id.confirm_btn).performClick();
		outgoingCall("13900008201");
		popup().findViewById(R.id.confirm_btn).performClick();
		outgoingCall("01088668202");
		assertEquals("是否要将 01088668202添加到客户列表？", ((TextView) popup().findViewById(R.id.pop_content)).getText().toString());
		popup().findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void theMoreTabsSwitchesSilenceEachKindOfCallAndAnOutgoingCallToTheCustomerStillCounts() throws Exception {
		// The more tab is idled so its fragment and switch rows exist before they are tapped.
		main.findViewById(R.id.v_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the more_customer switch toggled, unknown numbers get no popup while the customer
		// still does.
		main.findViewById(R.id.more_customer).findViewById(R.id.cItemBox).performClick();
		incomingCall("13900008299");
		assertNull(popup());
		incomingCall("13900008201");
		popup().findViewById(R.id.confirm_btn).performClick();

		// With the more_call switch toggled, an outgoing call to the customer shows no popup but
		// still counts once on the server.
		main.findViewById(R.id.more_call).findViewById(R.id.cItemBox).performClick();
		outgoingCall("13900008201");
		assertNull(popup());
		waitUntil(() -> liveness() == 1);

		// A call to a number that is no customer counts for nobody; the next call to the customer counts once.
		outgoingCall("13900008299");
		outgoingCall("13900008201");
		// Waiting for at least 2 and then asserting exactly 2 shows that the call to the
		// non-customer added nothing.
		waitUntil(() -> liveness() >= 2);
		assertEquals(2, liveness());
	}
}
