/*
 * A Robolectric test that launches WelcomeActivity and walks from screen to screen. It idles the
 * main looper for three seconds on each screen, prints the screen's visible texts, and then builds
 * whichever activity that screen started. When a screen starts nothing, it clicks the
 * jump_login_lay view if there is one. The walk ends when neither happens, and the last screen
 * printed must be LoginActivity.
 */
package com.synozo.salewinner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.ui.splash.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Not part of the test run: the README's start command. It starts the app from its launcher against
 * the server stand-in and prints each screen it reaches with its texts, taking the guide's skip.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		// The port is picked afresh for each run by the base class.
		System.out.println("Server stand-in on " + server.getPort());
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		while (screen != null) {
			// Advances the looper clock by three seconds, so delayed posts such as a timed screen
			// change get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			print(screen);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				View skip = screen.findViewById(R.id.jump_login_lay);
				// No skip view means no way on; screenClass still holds the last screen printed.
				if (skip == null) {
					break;
				}
				skip.performClick();
				next = shadowOf(screen).getNextStartedActivity();
			}
			// The intent is passed along so the next screen gets its extras.
			screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		assertEquals(LoginActivity.class, screenClass);
	}

	/**
	 * Set by print and read by the final assertion.
	 */
	private Class<? extends Activity> screenClass;

	private void print(Activity screen) {
		screenClass = screen.getClass();
		System.out.println("== " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
	}

	private void printTexts(View view) {
		// A hidden view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in brackets; empty text with no hint gives
			// "[null]", which is skipped.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!"[null]".equals(shown)) {
				// Newlines become spaces so each text takes one output line.
				System.out.println("   " + shown.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so texts print in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the walk at once.
			throw new IllegalStateException(e);
		}
	}
}
