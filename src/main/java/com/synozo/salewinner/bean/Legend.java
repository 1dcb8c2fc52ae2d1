package com.synozo.salewinner.bean;

/**
 * One bar of the customer data chart: type 1 this month, 2 last month; color as "#rrggbb".
 */
public class Legend {
	public int type;
	public String color;
	public String name;
	public int value;

	public Legend(int type, String color, String name, int value) {
		this.type = type;
		this.color = color;
		this.name = name;
		this.value = value;
	}
}
