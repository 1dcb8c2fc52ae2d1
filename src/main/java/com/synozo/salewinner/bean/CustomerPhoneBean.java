package com.synozo.salewinner.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone number known to belong to a customer (table_customerphone). c_id is the server customer
 * id; rows stored without one get a generated id. type (1 unknown number, 2 customer) is not
 * stored.
 */
@DatabaseTable(tableName = "table_customerphone")
public class CustomerPhoneBean {
	@DatabaseField(columnName = "c_id", generatedId = true, allowGeneratedIdInsert = true)
	private int id;

	@DatabaseField(columnName = "c_phone")
	private String phone;

	@DatabaseField(columnName = "c_name")
	private String name;

	@DatabaseField(columnName = "c_black")
	private boolean black;

	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
