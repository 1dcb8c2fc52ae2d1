/*
 * Data holder for one workReport/list entry, filled by fastjson through its setters and read
 * through its getters.
 */
package com.synozo.salewinner.bean;

import java.io.Serializable;

/**
 * A work report (workReport/list): type 1 day, 2 week.
 */
public class ReportBean implements Serializable {
	/**
	 * Every field is a long, int or String, so Serializable lets a whole report travel as one
	 * Bundle or Intent extra.
	 */
	private long id;
	private int type;
	private String title;
	/**
	 * Both texts stay null when their keys are missing.
	 */
	private String todayContent;
	private String tomorrowContent;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTodayContent() {
		return todayContent;
	}

	public void setTodayContent(String todayContent) {
		this.todayContent = todayContent;
	}

	public String getTomorrowContent() {
		return tomorrowContent;
	}

	public void setTomorrowContent(String tomorrowContent) {
		this.tomorrowContent = tomorrowContent;
	}
}
