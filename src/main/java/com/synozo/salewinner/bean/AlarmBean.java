package com.synozo.salewinner.bean;

/**
 * A local reminder handed to AlarmUtils.saveOrUpdateAlarm. The id is the customer id; time is
 * "yyyy-MM-dd HH:mm" and remark "打电话" or "约见面". New reminders are enabled.
 */
public class AlarmBean {
	private int id;
	private boolean enabled = true;
	private String name;
	private String phone;
	private String time;
	private String remark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
