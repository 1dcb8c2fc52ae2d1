/*
 * Stand-in for MPAndroidChart 1.x (a chart renderer; not served by Maven Central): what its charts
 * share. It keeps the data it is given, so what the app computes can be read back; it draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData> extends View {

	private T data;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String desc) {
	}

	public void setNoDataText(String text) {
	}

	public void setData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
