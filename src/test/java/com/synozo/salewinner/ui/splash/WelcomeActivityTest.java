/*
 * Drives the splash screen through its three start-up routes by seeding stored preferences before
 * it launches: none, a known version, or a known version plus a session.
 */
package com.synozo.salewinner.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.utils.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class WelcomeActivityTest extends AppTestBase {

	/**
	 * Advancing the main looper clock three seconds runs any delayed step the splash posts within
	 * that time, before the caller inspects which activity was started.
	 */
	private Activity splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return welcome;
	}

	/**
	 * Stores the running build's version code, so the splash sees the install as already seen
	 * rather than new.
	 */
	private void storeVersion() {
		prefs().setInt("version_code", AndroidUtils.getCurrentAppVersionCode(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void freshInstallShowsTheGuide() {
		follow(splash(), GuideActivity.class);
		// The splash records the current version code on a fresh install; the default of 0 would
		// be read back if nothing had been stored.
		assertEquals(AndroidUtils.getCurrentAppVersionCode(RuntimeEnvironment.getApplication()), prefs().getInt("version_code", 0));
	}

	@Test
	public void knownVersionWithoutSessionGoesToLogin() {
		storeVersion();
		follow(splash(), LoginActivity.class);
	}

	@Test
	public void storedSessionGoesToTheMainScreen() {
		storeVersion();
		// Both the session and a city are stored, as a logged-in user would have them.
		prefs().setString("session", "s1");
		prefs().setInt("user_city", 1);
		follow(splash(), MainActivity.class);
	}
}
