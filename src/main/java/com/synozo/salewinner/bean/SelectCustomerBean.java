package com.synozo.salewinner.bean;

import java.io.Serializable;

/**
 * A customer picked as an SMS recipient.
 */
public class SelectCustomerBean implements Serializable {
	public String id;
	public String name;
	public String phone;
	public boolean checked;
}
