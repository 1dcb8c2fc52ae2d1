/*
 * Static factory for fade animations: alphaAnimation returns an unstarted AlphaAnimation from one
 * opacity (0 transparent, 1 opaque) to another over the given milliseconds.
 */
package com.synozo.salewinner.ui.splash;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Animations of the splash and guide screens.
 */
public class AnimationUtils {

	private AnimationUtils() {
	}

	public static Animation alphaAnimation(float fromAlpha, float toAlpha, long durationMillis) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(durationMillis);
		return animation;
	}
}
