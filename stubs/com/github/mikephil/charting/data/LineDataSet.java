/*
 * Stand-in for MPAndroidChart 1.x's LineDataSet (a chart renderer's data; not served by Maven
 * Central): the entries of one line; its style is not kept, nothing is drawn.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet extends DataSet {

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
	}

	public void setCircleSize(float size) {
	}

	public void setCircleColor(int color) {
	}

	public void setColor(int color) {
	}

	public void setDrawFilled(boolean filled) {
	}
}
