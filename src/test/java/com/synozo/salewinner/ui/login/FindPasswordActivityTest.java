package com.synozo.salewinner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class FindPasswordActivityTest extends AppTestBase {

	@Test
	public void theSentCodeLeadsToANewPassword() throws Exception {
		final String phone = "13700000001";
		server.addUser(phone, "old123");
		final FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		((EditText) find.findViewById(R.id.find_phone)).setText(phone);
		find.findViewById(R.id.find_btn_code).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastCode(phone) != null;
			}
		});
		String code = server.lastCode(phone);

		EditText codeField = (EditText) find.findViewById(R.id.find_code);
		codeField.setText(code.equals("000000") ? "111111" : "000000");
		find.findViewById(R.id.find_next).performClick();
		assertEquals("输入的验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).peekNextStartedActivity());

		codeField.setText(code);
		// The screen compares with the code from the reply, which may still be on its way.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				find.findViewById(R.id.find_next).performClick();
				return shadowOf(find).peekNextStartedActivity() != null;
			}
		});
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
