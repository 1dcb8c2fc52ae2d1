package com.synozo.salewinner.bean;

/**
 * The three sort columns of the customer list (reminder, follow-up time, budget) and the one in
 * use. All start unsorted.
 */
public class CustomerOrderTypeBean {
	public CustomerOrderBean alert = new CustomerOrderBean("remindTime");
	public CustomerOrderBean visit = new CustomerOrderBean("followTime");
	public CustomerOrderBean totalmoney = new CustomerOrderBean("buyBudget");
	public CustomerOrderBean curOrder = alert;
}
