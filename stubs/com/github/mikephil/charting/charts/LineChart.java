/*
 * Stand-in for MPAndroidChart 1.x's LineChart (a chart renderer; not served by Maven Central): keeps
 * its data and label settings, draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class LineChart extends Chart<LineData> {

	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawYValues(boolean enabled) {
	}

	public void setDrawVerticalGrid(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public void animateX(int durationMillis) {
	}
}
