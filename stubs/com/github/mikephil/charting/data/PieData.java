/*
 * Stand-in for MPAndroidChart 1.x's PieData (a chart renderer's data; not served by Maven Central):
 * one data set of slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData {

	public PieData(ArrayList<String> xVals, PieDataSet set) {
		super(xVals, Collections.singletonList(set));
	}
}
