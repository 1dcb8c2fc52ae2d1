/*
 * Stand-in for MPAndroidChart 1.x's Entry (a chart renderer's data; not served by Maven Central):
 * one value at one x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
