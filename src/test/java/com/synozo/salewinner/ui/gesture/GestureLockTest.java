/*
 * Tests the gesture lock: setting up a pattern, turning the lock off, changing the pattern,
 * locking the app on start, and leaving the lock for another login. draw turns cell numbers into
 * touch events at each cell's centre on the LockPatternView, so tests write patterns as lists of
 * cells. LockSetupActivity is started with lock_action_key 0 to set a new pattern, 1 to turn the
 * lock off and 2 to change the pattern. Results are checked through the stored settings
 * gesture_pattern_key, which holds the cells as a digit string, and gesture_key, the lock's on
 * switch.
 */
package com.synozo.salewinner.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class GestureLockTest extends AppTestBase {

	/** Draws the cells (row * 3 + column) on the activity's pattern view with one finger. */
	private static void draw(Activity activity, int... cells) {
		// Cell c lies in column c % 3 and row c / 3, with its centre at (column + 0.5) cell widths
		// and (row + 0.5) cell heights. For example, cell 5 is column 2, row 1, at 2.5 × cellWidth
		// and 1.5 × cellHeight.
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
		float cellWidth = view.getWidth() / 3f;
		float cellHeight = view.getHeight() / 3f;
		// Every event carries the same timestamps: the first is a down, the rest are moves, and an
		// up at the last cell ends the stroke.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, (cells[i] % 3 + 0.5f) * cellWidth,
					(cells[i] / 3 + 0.5f) * cellHeight, 0));
		}
		// cells must not be empty, or reading the last cell throws.
		int last = cells[cells.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * cellWidth,
				(last / 3 + 0.5f) * cellHeight, 0));
	}

	private SettingSwitchControl settings() {
		return SettingSwitchControl.getInstance(RuntimeEnvironment.getApplication());
	}

	private LockSetupActivity setup(int lockAction) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockSetupActivity.class);
		intent.putExtra("lock_action_key", lockAction);
		return Robolectric.buildActivity(LockSetupActivity.class, intent).setup().get();
	}

	/**
	 * Stores a pattern and turns the lock on, as a completed setup would leave them.
	 */
	private void storePattern(String pattern) {
		settings().setString("gesture_pattern_key", pattern);
		settings().setBoolean("gesture_key", true);
	}

	@Test
	public void aNewPatternIsDrawnTwiceThenStored() {
		LockSetupActivity activity = setup(0);
		// The first stroke only records the pattern and asks for a second drawing. The matching
		// second stroke stores it as 0125, turns the lock on and sets RESULT_OK.
		draw(activity, 0, 1, 2, 5);
		assertEquals("再次绘制图案进行确认", ((TextView) activity.findViewById(R.id.lock_setup_prompt)).getText().toString());
		draw(activity, 0, 1, 2, 5);
		assertEquals("0125", settings().getString("gesture_pattern_key", ""));
		assertTrue(settings().getBoolean("gesture_key", false));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void aShortOrDifferentConfirmationIsRefused() {
		LockSetupActivity activity = setup(0);
		// Three cells are below the 4-cell minimum and get a toast. A confirmation that differs
		// from the first stroke is refused, nothing is stored, and the screen stays open.
		draw(activity, 0, 1, 2);
		assertEquals("至少连接4个点，请重试", ShadowToast.getTextOfLatestToast());
		draw(activity, 0, 1, 2, 5);
		draw(activity, 6, 7, 8, 5);
		assertEquals("与之前记录不匹配，请重绘", ((TextView) activity.findViewById(R.id.lock_setup_prompt)).getText().toString());
		assertEquals("", settings().getString("gesture_pattern_key", ""));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void turningTheLockOffNeedsTheStoredPattern() {
		storePattern("0125");
		LockSetupActivity activity = setup(1);
		// A wrong pattern leaves the lock on. The stored pattern clears itself, turns the lock off
		// and closes the screen.
		draw(activity, 6, 7, 8, 5);
		assertTrue(settings().getBoolean("gesture_key", false));
		draw(activity, 0, 1, 2, 5);
		assertFalse(settings().getBoolean("gesture_key", true));
		assertEquals("", settings().getString("gesture_pattern_key", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changingThePatternChecksTheOldOneFirst() {
		storePattern("0125");
		LockSetupActivity activity = setup(2);
		// The old pattern is drawn first and the new one twice, and only then is 6421 stored.
		draw(activity, 0, 1, 2, 5);
		draw(activity, 6, 4, 2, 1);
		draw(activity, 6, 4, 2, 1);
		assertEquals("6421", settings().getString("gesture_pattern_key", ""));
	}

	@Test
	public void theAppLocksOnStartAndTheStoredPatternUnlocks() {
		storePattern("0125");
		// A session and a city are stored, as for a logged-in user, before the app-start
		// broadcast.
		prefs().setString("session", "s1");
		prefs().setInt("user_city", 1);
		SWApplication app = (SWApplication) RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(LockScreenReceiver.APP_START));
		// Running the main looper for two seconds lets the broadcast's handling lock the app.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(app.isLocked());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity is expected to send a locked app to LockActivity. 0124 keeps the app
		// locked, while the stored 0125 unlocks it and closes the lock screen.
		LockActivity lock = follow(main, LockActivity.class);
		draw(lock, 0, 1, 2, 4);
		assertTrue(app.isLocked());
		draw(lock, 0, 1, 2, 5);
		assertFalse(app.isLocked());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void anotherAccountLeavesTheLockForLogin() {
		storePattern("0125");
		((SWApplication) RuntimeEnvironment.getApplication()).setLocked(true);
		LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		// Choosing another account clears the locked flag and moves to the login screen.
		lock.findViewById(R.id.lock_other_login).performClick();
		assertFalse(((SWApplication) RuntimeEnvironment.getApplication()).isLocked());
		follow(lock, LoginActivity.class);
	}
}
