package com.synozo.salewinner.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone-book contact cached in table_contact. c_phone is unique, so the INSERT OR REPLACE of
 * LetterSortFragment keeps one row per number; c_add marks contacts that are already customers.
 * The getters are also the JSON keys of customer/batchAdd.
 */
@DatabaseTable(tableName = "table_contact")
public class ContactBean {
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "c_phone", unique = true)
	private String phone;

	@DatabaseField(columnName = "c_name")
	private String name;

	@DatabaseField(columnName = "c_letter")
	private String letter;

	@DatabaseField(columnName = "c_aleph")
	private String aleph;

	@DatabaseField(columnName = "c_pinyin")
	private String pinyin;

	@DatabaseField(columnName = "c_add")
	private boolean add;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getAleph() {
		return aleph;
	}

	public void setAleph(String aleph) {
		this.aleph = aleph;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
