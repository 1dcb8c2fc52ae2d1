package com.synozo.salewinner.bean;

/**
 * One sign-in of a day (signIn/getDaySignInList): the user's name, when and where.
 */
public class SignInBean {
	private String name;
	private String date;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
