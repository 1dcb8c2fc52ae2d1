/*
 * Data holder for one sysMessage/childList entry, filled by fastjson through its setters and read
 * back through its getters.
 */
package com.synozo.salewinner.bean;

/**
 * A system or reminder message (sysMessage/childList). flag: 1 overdue customer, 2 birthday,
 * 3 alarm, 4 day report, 5 week report; readStatus: 1 unread, 2 read.
 */
public class MessageBean {
	/**
	 * Held as a long, so ids beyond the int range still fit.
	 */
	private long id;
	/**
	 * Neither code is checked: a value outside the listed ranges passes through unchanged, and a
	 * missing key reads 0, which matches none of them.
	 */
	private int flag;
	private String customerId;
	private int readStatus;
	private String content;
	private String addTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
