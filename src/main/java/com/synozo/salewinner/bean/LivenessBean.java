/*
 * Data holder for the user/userActive payload: fastjson fills it through the setters named after
 * the JSON keys, and screens read it back through the getters. No method computes anything, so
 * every value is exactly what the server sent.
 */
package com.synozo.salewinner.bean;

import java.util.List;

/**
 * The user's liveness (user/userActive): today's score and its parts, the week average, the share
 * of agents beaten (percent) and the scores of past days.
 */
public class LivenessBean {
	/**
	 * Taken as sent; no code here adds the four part scores below into it.
	 */
	private int todayLiveness;
	private int callPhoneLiveness;
	private int sendMessageLiveness;
	private int customerLiveness;
	private int qiandaoLiveness;
	private int weekAvg;
	/**
	 * A whole number, so 87 stands for 87 percent; like every int here, it reads 0 when its key is
	 * missing from the response.
	 */
	private int defeat;
	/**
	 * Nothing initialises this list, so it stays null when the response has no historyLiveness
	 * key.
	 */
	private List<HistoryLiveness> historyLiveness;

	public int getTodayLiveness() {
		return todayLiveness;
	}

	public void setTodayLiveness(int todayLiveness) {
		this.todayLiveness = todayLiveness;
	}

	public int getCallPhoneLiveness() {
		return callPhoneLiveness;
	}

	public void setCallPhoneLiveness(int callPhoneLiveness) {
		this.callPhoneLiveness = callPhoneLiveness;
	}

	public int getSendMessageLiveness() {
		return sendMessageLiveness;
	}

	public void setSendMessageLiveness(int sendMessageLiveness) {
		this.sendMessageLiveness = sendMessageLiveness;
	}

	public int getCustomerLiveness() {
		return customerLiveness;
	}

	public void setCustomerLiveness(int customerLiveness) {
		this.customerLiveness = customerLiveness;
	}

	public int getQiandaoLiveness() {
		return qiandaoLiveness;
	}

	public void setQiandaoLiveness(int qiandaoLiveness) {
		this.qiandaoLiveness = qiandaoLiveness;
	}

	public int getWeekAvg() {
		return weekAvg;
	}

	public void setWeekAvg(int weekAvg) {
		this.weekAvg = weekAvg;
	}

	public int getDefeat() {
		return defeat;
	}

	public void setDefeat(int defeat) {
		this.defeat = defeat;
	}

	public List<HistoryLiveness> getHistoryLiveness() {
		return historyLiveness;
	}

	public void setHistoryLiveness(List<HistoryLiveness> historyLiveness) {
		this.historyLiveness = historyLiveness;
	}
}
