/*
 * Tests password recovery end to end against the test server: asking for a code, checking that the
 * code is not returned to the app, refusing a wrong code, and setting a new password with the
 * right one. The find screen is reused for both attempts, and each attempt leads to its own reset
 * screen. The right code ends with a stored session and the gesture setup screen, as after a
 * login.
 */
package com.synozo.salewinner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class FindPasswordActivityTest extends AppTestBase {

	@Test
	public void theSentCodeLeadsToANewPassword() throws Exception {
		final String phone = "13700000001";
		// The account must exist on the server for a reset code to be sent.
		server.addUser(phone, "old123");
		final FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		((EditText) find.findViewById(R.id.find_phone)).setText(phone);
		find.findViewById(R.id.find_btn_code).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The code is read from the server's record, because the app itself never receives
				// it.
				return server.lastCode(phone) != null;
			}
		});
		String code = server.lastCode(phone);
		// The code goes to the phone only, never back to the app.
		assertFalse(call("user/sendRestPasswordCode", "phone", phone, "type", "1").toString().contains(code));

		// A wrong code is refused by the server on the reset screen.
		EditText codeField = (EditText) find.findViewById(R.id.find_code);
		// Picks a code that differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		codeField.setText(code.equals("000000") ? "111111" : "000000");
		// The find screen moves on to the reset screen with the wrong code. The server refuses it
		// only when the new password is submitted, the dialog shows its message, and no session is
		// stored.
		find.findViewById(R.id.find_next).performClick();
		final ResetActivity wrong = follow(find, ResetActivity.class);
		((EditText) wrong.findViewById(R.id.reset_pwd)).setText("new123");
		wrong.findViewById(R.id.reset_submit).performClick();
		waitUntil(() -> wrong.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName()) != null);
		Fragment dialog = wrong.getSupportFragmentManager().findFragmentByTag(HttpResultDialog.class.getName());
		assertEquals("验证码错误", ((TextView) dialog.getView().findViewById(R.id.http_result_message)).getText().toString());
		assertTrue(prefs().getString("session", "").isEmpty());

		// The same find screen and field are reused with the real code. A successful reset stores
		// a session and leads to gesture setup.
		codeField.setText(code);
		find.findViewById(R.id.find_next).performClick();
		ResetActivity reset = follow(find, ResetActivity.class);
		((EditText) reset.findViewById(R.id.reset_pwd)).setText("new123");
		reset.findViewById(R.id.reset_submit).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !prefs().getString("session", "").isEmpty();
			}
		});
		follow(reset, LockSetupActivity.class);
	}
}
