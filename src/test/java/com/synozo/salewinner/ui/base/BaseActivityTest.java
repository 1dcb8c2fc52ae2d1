/*
 * Checks BaseActivity's session handling on MainActivity. With no stored session the activity is
 * sent to LoginActivity and finished. A session the server rejects with 401 is cleared from the
 * preferences and from HttpUtil.
 */
package com.synozo.salewinner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class BaseActivityTest extends AppTestBase {

	@Test
	public void aScreenWithoutSessionGoesToLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		follow(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void anUnknownSessionIsClearedByThe401Reply() throws Exception {
		prefs().setString("session", "stale");
		prefs().setInt("user_city", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The session is cleared only after the server replies, so the stored value is polled
		// until it is empty.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return prefs().getString("session", "").isEmpty();
			}
		});
		assertEquals("", HttpUtil.getAutoSession());
	}
}
