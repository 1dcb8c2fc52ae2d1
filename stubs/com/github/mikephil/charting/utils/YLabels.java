/*
 * Stand-in for MPAndroidChart 1.x's YLabels (a chart renderer's settings; not served by Maven
 * Central): nothing is drawn, so nothing is kept.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {

	public void setTypeface(Typeface tf) {
	}

	public void setLabelCount(int count) {
	}
}
