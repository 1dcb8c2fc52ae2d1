package com.synozo.salewinner.http.bean;

public class CityBean {

	private int id;
	private String name;
	/** Upper-case index letter of the name, as the side bar shows it. */
	private String letter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
