/*
 * Stand-in for the project's own pie chart on MPAndroidChart 1.x (a chart renderer; not served by
 * Maven Central): keeps its data and legend, draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.utils.Legend;

public class CustomerPieChart extends Chart<PieData> {

	private final Legend legend = new Legend();

	public CustomerPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValueTypeface(Typeface tf) {
	}

	public void setHoleRadius(float radius) {
	}

	public void setTransparentCircleRadius(float radius) {
	}

	public void setCenterTextTypeface(Typeface tf) {
	}

	public void setCenterText(String text) {
	}

	public void setCenterTextSize(float size) {
	}

	public void setDrawXValues(boolean enabled) {
	}

	public void setUsePercentValues(boolean enabled) {
	}

	public void setCanDrawValues(boolean enabled) {
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
	}

	public Legend getLegend() {
		return legend;
	}
}
