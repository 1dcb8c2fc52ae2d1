/*
 * Stand-in for MPAndroidChart 1.x's PieDataSet (a chart renderer's data; not served by Maven
 * Central): the slices of a pie; its style is not kept, nothing is drawn.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet {

	public PieDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
	}

	public void setColors(int[] colors) {
	}
}
