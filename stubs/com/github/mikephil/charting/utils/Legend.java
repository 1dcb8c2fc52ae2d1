/*
 * Stand-in for the legend of the project's pie chart on MPAndroidChart 1.x (a chart renderer's
 * settings; not served by Maven Central): nothing is drawn, so nothing is kept.
 */
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	public enum LegendForm {
		CIRCLE
	}

	public void setPosition(LegendPosition pos) {
	}

	public void setForm(LegendForm form) {
	}

	public void setFormToTextSpace(float space) {
	}

	public void setTextSize(float size) {
	}

	public void setFormSize(float size) {
	}

	public void setYEntrySpace(float space) {
	}

	public void setOffsetTop(float offset) {
	}

	public void setTextColor(String color) {
	}
}
