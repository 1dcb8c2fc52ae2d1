package com.synozo.salewinner.bean;

/**
 * Overdue settings of the A, B and C customers: days without follow-up, and whether each rule is
 * on (1).
 */
public class CustomerTimeoutSettingBean {
	public int aday;
	public int bday;
	public int cday;
	public int aswitch;
	public int bswitch;
	public int cswitch;
}
