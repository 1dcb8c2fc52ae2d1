/*
 * Data holder for the user/myData payload: fastjson fills the JSON fields through the setters,
 * while headBp is set separately once the avatar is loaded. The four liveness parts carry the same
 * key names as the matching fields of LivenessBean.
 */
package com.synozo.salewinner.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The user's profile and today's figures (user/myData). headBp caches the loaded avatar and is not
 * part of the JSON.
 */
public class UserInfo {
	/**
	 * Profile text fields; each stays null when its key is missing.
	 */
	private String headImg;
	private String name;
	private String firmName;
	private String storeName;
	/**
	 * Label of the day the counters below are for, kept as sent.
	 */
	private String todayDate;
	/**
	 * Today's four counters, in the same order as the today group of UserCustomerData; a missing
	 * key reads 0.
	 */
	private int customerNum;
	private int daikanNum;
	private int yuyueNum;
	private int qianyueNum;
	/**
	 * Overall score and percent beaten, as todayLiveness and defeat are in LivenessBean, but the
	 * score here comes under the key liveness.
	 */
	private int liveness;
	private int defeat;
	/**
	 * The four part scores; nothing here sums them into liveness.
	 */
	private int callPhoneLiveness;
	private int sendMessageLiveness;
	private int customerLiveness;
	private int qiandaoLiveness;
	/**
	 * Excluded both ways, so parsing never sets it and serialising never writes it; it stays null
	 * until setHeadBp is called.
	 */
	@JSONField(serialize = false, deserialize = false)
	private Bitmap headBp;

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirmName() {
		return firmName;
	}

	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getTodayDate() {
		return todayDate;
	}

	public void setTodayDate(String todayDate) {
		this.todayDate = todayDate;
	}

	public int getCustomerNum() {
		return customerNum;
	}

	public void setCustomerNum(int customerNum) {
		this.customerNum = customerNum;
	}

	public int getDaikanNum() {
		return daikanNum;
	}

	public void setDaikanNum(int daikanNum) {
		this.daikanNum = daikanNum;
	}

	public int getYuyueNum() {
		return yuyueNum;
	}

	public void setYuyueNum(int yuyueNum) {
		this.yuyueNum = yuyueNum;
	}

	public int getQianyueNum() {
		return qianyueNum;
	}

	public void setQianyueNum(int qianyueNum) {
		this.qianyueNum = qianyueNum;
	}

	public int getLiveness() {
		return liveness;
	}

	public void setLiveness(int liveness) {
		this.liveness = liveness;
	}

	public int getDefeat() {
		return defeat;
	}

	public void setDefeat(int defeat) {
		this.defeat = defeat;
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

	public Bitmap getHeadBp() {
		return headBp;
	}

	public void setHeadBp(Bitmap headBp) {
		this.headBp = headBp;
	}
}
