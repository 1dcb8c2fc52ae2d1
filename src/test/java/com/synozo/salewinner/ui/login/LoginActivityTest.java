/*
 * Tests the login screen against the test server with a wrong password, a right one and an empty
 * one. The login helper builds the screen, fills in phone and password, and taps login without
 * waiting. Each test then waits for its own outcome: the server's error dialog, a stored session,
 * or an immediate toast.
 */
package com.synozo.salewinner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity login(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// The server knows this user, so only the password is wrong. The server's message is shown
		// as is, and no session is stored.
		server.addUser("13800000001", "right1");
		final LoginActivity activity = login("13800000001", "wrong1");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName()) != null;
			}
		});
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName());
		assertEquals("密码错误", ((TextView) dialog.getView().findViewById(R.id.http_result_message)).getText().toString());
		assertEquals("", prefs().getString("session", ""));
	}

	@Test
	public void rightPasswordStoresTheSessionAndSetsUpTheGesture() throws Exception {
		// A good login stores the session and the phone, then opens gesture setup with action 0,
		// the new-pattern flow; the default of -1 tells a missing extra apart from 0.
		server.addUser("13800000002", "right2");
		final LoginActivity activity = login("13800000002", "right2");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !prefs().getString("session", "").isEmpty();
			}
		});
		assertEquals("13800000002", prefs().getString("user_phone", ""));
		LockSetupActivity setup = follow(activity, LockSetupActivity.class);
		assertEquals(0, setup.getIntent().getIntExtra("lock_action_key", -1));
	}

	@Test
	public void emptyPasswordIsCheckedBeforeAnyRequest() {
		// An empty password is refused on the device with a toast. No error dialog appears and the
		// screen stays open, so no server answer arrived.
		LoginActivity activity = login("13800000003", "");
		assertEquals("请输入你的登录密码", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName()));
	}
}
