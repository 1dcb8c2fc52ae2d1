/*
 * Stand-in for MPAndroidChart 1.x's DataSet (a chart renderer's data; not served by Maven Central):
 * the entries of one series (its label is not drawn, so not kept).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class DataSet {

	private final ArrayList<Entry> yVals;

	public DataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}
}
