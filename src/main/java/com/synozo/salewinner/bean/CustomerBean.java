package com.synozo.salewinner.bean;

/**
 * A search suggestion (customer/searchLenovo): a customer, or a project with its id and name.
 */
public class CustomerBean {
	public String id;
	public String name;
	public String phone;
}
