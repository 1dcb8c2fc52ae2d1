package com.synozo.salewinner.bean;

import java.util.List;

/**
 * One option group of the customer editor (customer/cunstomerBaseData), e.g.
 * {"selectedId":2,"title":"户型","items":[{"id":0,"name":"不限"},{"id":1,"name":"一居"},{"id":2,"name":"二居"}]}.
 * selectedId is the customer's current code (0 = not set) and, after the dialog, the chosen one.
 */
public class CustomerAreaBean {
	public int selectedId;
	public String title;
	public List<Option> items;

	/**
	 * One choice of a group: its code and label.
	 */
	public static class Option {
		public int id;
		public String name;
	}
}
