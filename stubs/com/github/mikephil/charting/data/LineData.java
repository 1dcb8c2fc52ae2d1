/*
 * Stand-in for MPAndroidChart 1.x's LineData (a chart renderer's data; not served by Maven Central).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData extends ChartData {

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> sets) {
		super(xVals, sets);
	}
}
