/*
 * Stand-in for MPAndroidChart 1.x's ChartData (a chart renderer's data; not served by Maven
 * Central): the x labels and the data sets of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData {

	private final ArrayList<String> xVals;
	private final List<? extends DataSet> dataSets;

	protected ChartData(ArrayList<String> xVals, List<? extends DataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public List<? extends DataSet> getDataSets() {
		return dataSets;
	}
}
