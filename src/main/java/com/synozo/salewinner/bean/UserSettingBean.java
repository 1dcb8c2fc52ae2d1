/*
 * Data holder for the userSetting/mySetting payload, filled and read through its setters and
 * getters.
 */
package com.synozo.salewinner.bean;

/**
 * The user's settings (userSetting/mySetting). weekReportDate is a Calendar.DAY_OF_WEEK (1 Sunday);
 * birthdayRemind is 2 on, 1 off.
 */
public class UserSettingBean {
	/**
	 * Times are strings kept as sent; their format is set by the server.
	 */
	private String dayReportTime;
	/**
	 * For example 2 is Monday and 7 is Saturday; a missing key reads 0, which is no day.
	 */
	private int weekReportDate;
	private String weekReportTime;
	/**
	 * A missing key reads 0, which is neither on nor off.
	 */
	private int birthdayRemind;
	private int birthdayRemindDay;

	public String getDayReportTime() {
		return dayReportTime;
	}

	public void setDayReportTime(String dayReportTime) {
		this.dayReportTime = dayReportTime;
	}

	public int getWeekReportDate() {
		return weekReportDate;
	}

	public void setWeekReportDate(int weekReportDate) {
		this.weekReportDate = weekReportDate;
	}

	public String getWeekReportTime() {
		return weekReportTime;
	}

	public void setWeekReportTime(String weekReportTime) {
		this.weekReportTime = weekReportTime;
	}

	public int getBirthdayRemind() {
		return birthdayRemind;
	}

	public void setBirthdayRemind(int birthdayRemind) {
		this.birthdayRemind = birthdayRemind;
	}

	public int getBirthdayRemindDay() {
		return birthdayRemindDay;
	}

	public void setBirthdayRemindDay(int birthdayRemindDay) {
		this.birthdayRemindDay = birthdayRemindDay;
	}
}
