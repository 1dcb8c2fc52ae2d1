/*
 * Stand-in for MPAndroidChart 1.x's XLabels (a chart renderer's settings; not served by Maven
 * Central): nothing is drawn, so nothing is kept.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	public void setCenterXLabelText(boolean enabled) {
	}

	public void setPosition(XLabelPosition pos) {
	}

	public void setTypeface(Typeface tf) {
	}
}
