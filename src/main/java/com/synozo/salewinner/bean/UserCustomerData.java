/*
 * Data holder for the user/myCustomerData payload: fastjson fills each field through its setter
 * and the screens read them through the getters. The counters come in four periods that each
 * repeat the same four kinds in the same order (Customer, Daikan, Yuyue, Qianyue), so adding a
 * kind means one field and one getter/setter pair per period. Nothing is computed here; each value
 * is exactly what the server sent.
 */
package com.synozo.salewinner.bean;

/**
 * The user's customer counts (user/myCustomerData): totals, today, this week, this month and last
 * month, with the date labels of those periods.
 */
public class UserCustomerData {
	/**
	 * Running totals, not tied to any period; a key missing from the response leaves its int at 0.
	 */
	private int totalCustomer;
	private int totalQianyue;
	/**
	 * Today's four counters; their period label is the today string.
	 */
	private int todayCustomerNum;
	private int todayDaikanNum;
	private int todayYuyueNum;
	private int todayQianyueNum;
	/**
	 * This week's four counters, labelled by currentWeekDate.
	 */
	private int weekCustomerNum;
	private int weekDaikanNum;
	private int weekYuyueNum;
	private int weekQianyueNum;
	/**
	 * This month's four counters, labelled by currentMonthDate.
	 */
	private int monthCustomerNum;
	private int monthDaikanNum;
	private int monthYuyueNum;
	private int monthQianyueNum;
	/**
	 * Last month's four counters mirror the month group field for field, so the two can be read
	 * side by side; no label string is held for last month.
	 */
	private int lastMonthCustomerNum;
	private int lastMonthDaikanNum;
	private int lastMonthYuyueNum;
	private int lastMonthQianyueNum;
	/**
	 * Label strings are kept as sent; their format is set by the server, and each stays null when
	 * its key is missing.
	 */
	private String today;
	private String currentWeekDate;
	private String currentMonthDate;

	/**
	 * The accessors below are plain; their names are the JSON keys fastjson matches, so renaming
	 * one breaks its mapping.
	 */
	public int getTotalCustomer() {
		return totalCustomer;
	}

	public void setTotalCustomer(int totalCustomer) {
		this.totalCustomer = totalCustomer;
	}

	public int getTotalQianyue() {
		return totalQianyue;
	}

	public void setTotalQianyue(int totalQianyue) {
		this.totalQianyue = totalQianyue;
	}

	public int getTodayCustomerNum() {
		return todayCustomerNum;
	}

	public void setTodayCustomerNum(int todayCustomerNum) {
		this.todayCustomerNum = todayCustomerNum;
	}

	public int getTodayDaikanNum() {
		return todayDaikanNum;
	}

	public void setTodayDaikanNum(int todayDaikanNum) {
		this.todayDaikanNum = todayDaikanNum;
	}

	public int getTodayYuyueNum() {
		return todayYuyueNum;
	}

	public void setTodayYuyueNum(int todayYuyueNum) {
		this.todayYuyueNum = todayYuyueNum;
	}

	public int getTodayQianyueNum() {
		return todayQianyueNum;
	}

	public void setTodayQianyueNum(int todayQianyueNum) {
		this.todayQianyueNum = todayQianyueNum;
	}

	public int getWeekCustomerNum() {
		return weekCustomerNum;
	}

	public void setWeekCustomerNum(int weekCustomerNum) {
		this.weekCustomerNum = weekCustomerNum;
	}

	public int getWeekDaikanNum() {
		return weekDaikanNum;
	}

	public void setWeekDaikanNum(int weekDaikanNum) {
		this.weekDaikanNum = weekDaikanNum;
	}

	public int getWeekYuyueNum() {
		return weekYuyueNum;
	}

	public void setWeekYuyueNum(int weekYuyueNum) {
		this.weekYuyueNum = weekYuyueNum;
	}

	public int getWeekQianyueNum() {
		return weekQianyueNum;
	}

	public void setWeekQianyueNum(int weekQianyueNum) {
		this.weekQianyueNum = weekQianyueNum;
	}

	public int getMonthCustomerNum() {
		return monthCustomerNum;
	}

	public void setMonthCustomerNum(int monthCustomerNum) {
		this.monthCustomerNum = monthCustomerNum;
	}

	public int getMonthDaikanNum() {
		return monthDaikanNum;
	}

	public void setMonthDaikanNum(int monthDaikanNum) {
		this.monthDaikanNum = monthDaikanNum;
	}

	public int getMonthYuyueNum() {
		return monthYuyueNum;
	}

	public void setMonthYuyueNum(int monthYuyueNum) {
		this.monthYuyueNum = monthYuyueNum;
	}

	public int getMonthQianyueNum() {
		return monthQianyueNum;
	}

	public void setMonthQianyueNum(int monthQianyueNum) {
		this.monthQianyueNum = monthQianyueNum;
	}

	public int getLastMonthCustomerNum() {
		return lastMonthCustomerNum;
	}

	public void setLastMonthCustomerNum(int lastMonthCustomerNum) {
		this.lastMonthCustomerNum = lastMonthCustomerNum;
	}

	public int getLastMonthDaikanNum() {
		return lastMonthDaikanNum;
	}

	public void setLastMonthDaikanNum(int lastMonthDaikanNum) {
		this.lastMonthDaikanNum = lastMonthDaikanNum;
	}

	public int getLastMonthYuyueNum() {
		return lastMonthYuyueNum;
	}

	public void setLastMonthYuyueNum(int lastMonthYuyueNum) {
		this.lastMonthYuyueNum = lastMonthYuyueNum;
	}

	public int getLastMonthQianyueNum() {
		return lastMonthQianyueNum;
	}

	public void setLastMonthQianyueNum(int lastMonthQianyueNum) {
		this.lastMonthQianyueNum = lastMonthQianyueNum;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public String getCurrentWeekDate() {
		return currentWeekDate;
	}

	public void setCurrentWeekDate(String currentWeekDate) {
		this.currentWeekDate = currentWeekDate;
	}

	public String getCurrentMonthDate() {
		return currentMonthDate;
	}

	public void setCurrentMonthDate(String currentMonthDate) {
		this.currentMonthDate = currentMonthDate;
	}
}
