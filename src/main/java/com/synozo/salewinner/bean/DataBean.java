package com.synozo.salewinner.bean;

/**
 * The logged-in user as returned by user/login, user/reg and user/restPassword, and as kept in the
 * preferences. cityId 0 means no city chosen; code is the reset code of user/sendRestPasswordCode.
 */
public class DataBean {
	private String id = "";
	private String session = "";
	private String phone = "";
	private int cityId;
	private String cityName = "";
	private String code = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
