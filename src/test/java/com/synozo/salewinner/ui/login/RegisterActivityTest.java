/*
 * Drives the registration screen under Robolectric against the test server from AppTestBase.
 * askForCode builds the activity, enters a phone and taps the code button, and each test then
 * polls with waitUntil until the server or the UI reaches the state it checks. One test registers
 * with the code the server recorded and expects a stored session, the phone in preferences and a
 * move to the lock setup screen. The other uses an already registered phone, so the code request
 * is refused, and expects the button to be restored.
 */
package com.synozo.salewinner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class RegisterActivityTest extends AppTestBase {

	/**
	 * Returns right after the tap while the request is still running, so callers must wait before
	 * they read the server or the button.
	 */
	private RegisterActivity askForCode(String phone) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.register_phone)).setText(phone);
		activity.findViewById(R.id.register_btn_code).performClick();
		return activity;
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		final RegisterActivity activity = askForCode("13900000001");
		final Button codeButton = (Button) activity.findViewById(R.id.register_btn_code);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are needed: a recorded code proves the request reached the
				// server, and the relabelled button shows the countdown has started.
				return server.lastCode("13900000001") != null && codeButton.getText().toString().startsWith("重新获取(");
			}
		});
		assertTrue(!codeButton.isEnabled());
		((EditText) activity.findViewById(R.id.register_pwd)).setText("pass123");
		((EditText) activity.findViewById(R.id.register_code)).setText(server.lastCode("13900000001"));
		activity.findViewById(R.id.register).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !prefs().getString("session", "").isEmpty();
			}
		});
		assertEquals("13900000001", prefs().getString("user_phone", ""));
		follow(activity, LockSetupActivity.class);
	}

	@Test
	public void aRefusedCodeRequestEndsTheCountdown() throws Exception {
		// Registering this phone first makes the server refuse the code request.
		server.addUser("13900000002", "pass123");
		final RegisterActivity activity = askForCode("13900000002");
		final Button codeButton = (Button) activity.findViewById(R.id.register_btn_code);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The result dialog is looked up by its class name as the tag, so finding it means
				// the refusal has been shown.
				return activity.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName()) != null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return codeButton.isEnabled() && "获取验证码".equals(codeButton.getText().toString());
			}
		});
	}
}
