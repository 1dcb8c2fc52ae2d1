/*
 * Drives MainActivity's tabs and checks the title bar, the shown fragment and the unread dots. One
 * test starts from the welcome screen and the other from an intent that names a tab. shown, follow
 * and waitForRows come from CustomersTestBase.
 */
package com.synozo.salewinner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.guide.OutdataGuide;
import com.synozo.salewinner.ui.customer.CustomersTestBase;
import com.synozo.salewinner.ui.customer.OutdateCustomerFragment;
import com.synozo.salewinner.ui.splash.WelcomeActivity;
import com.synozo.salewinner.utils.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends CustomersTestBase {

	/**
	 * Reads the title bar text, which changes with the selected tab.
	 */
	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void theLauncherOpensTheCustomersTabAndTheTabsSwitchUntilTwoBacksExit() throws Exception {
		logIn("13800001001", "pass123");
		addCustomer("张三", "13900001001");
		// The stored version code equals the running app's; with it, the welcome screen starts
		// MainActivity after three seconds of looper time.
		prefs().setInt("version_code", AndroidUtils.getCurrentAppVersionCode(RuntimeEnvironment.getApplication()));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the main looper by three seconds runs the welcome screen's delayed step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = follow(welcome, MainActivity.class);
		assertEquals("客户列表", title(main));
		waitForRows(main, "[张三]");
		// A new user's two unread system messages show the my-space dot at launch.
		waitUntil(() -> main.findViewById(R.id.v_msgtip).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.v_outdate).performClick();
		assertEquals("超期客户", title(main));
		// The overdue tab hides the right title-bar button.
		assertEquals(View.GONE, main.rightBtn1.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OutdateCustomerFragment.class, shown(main).getClass());
		// The first visit to the overdue tab also adds its guide fragment under the tag "out
		// data".
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("out data") instanceof OutdataGuide);

		main.findViewById(R.id.v_self).performClick();
		assertEquals("我的空间", title(main));
		// On the my-space tab both the unread_message view and the tab dot are visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_message).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_msgtip).getVisibility());
		main.findViewById(R.id.v_more).performClick();
		assertEquals("更多", title(main));
		// Leaving my space hides unread_message again.
		assertEquals(View.GONE, main.findViewById(R.id.unread_message).getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only shows the press-again toast and keeps the activity open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theTabOfTheIntentOpensAndATapOnTheShownTabKeepsIt() throws Exception {
		logIn("13800001002", "pass123");
		// currentIndex 2 in the intent selects the overdue tab at start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("currentIndex", 2)).setup().get();
		assertEquals("超期客户", title(main));
		shadowOf(Looper.getMainLooper()).idle();
		Fragment overdue = shown(main);
		assertEquals(OutdateCustomerFragment.class, overdue.getClass());
		main.findViewById(R.id.v_outdate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the tab already shown keeps the same fragment instance rather than replacing it.
		assertSame(overdue, shown(main));
	}
}
