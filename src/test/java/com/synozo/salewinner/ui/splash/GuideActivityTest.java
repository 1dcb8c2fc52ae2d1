/*
 * Checks that tapping the skip area on the guide screen starts the login screen and also finishes
 * the guide activity.
 */
package com.synozo.salewinner.ui.splash;

import static org.junit.Assert.assertTrue;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends AppTestBase {

	@Test
	public void skippingTheGuideEndsOnLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.jump_login_lay).performClick();
		// The check that the guide is finishing comes after this, so it covers the same tap that
		// started login.
		follow(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}
}
