package com.synozo.salewinner.bean;

/**
 * The liveness score of one past day ("yyyy-MM-dd").
 */
public class HistoryLiveness {
	private int liveness;
	private String day;

	public int getLiveness() {
		return liveness;
	}

	public void setLiveness(int liveness) {
		this.liveness = liveness;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
