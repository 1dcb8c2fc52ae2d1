package com.synozo.salewinner.bean;

/**
 * A follow-up record of a customer (followRecord/list): the text written and when it was added.
 */
public class RecordBean {
	private String remark;
	private String addTime;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
