package com.synozo.salewinner.bean;

/**
 * One sort column of the customer list: the server field it sorts by (sent as orderFiled) and its
 * current direction (sent as orderType unless NORMAL).
 */
public class CustomerOrderBean {
	public OrderStatus orderStatus = OrderStatus.NORMAL;
	public String orderFiled;

	public CustomerOrderBean(String orderFiled) {
		this.orderFiled = orderFiled;
	}

	public enum OrderStatus {
		NORMAL(""), ASC("asc"), DESC("desc");

		private final String type;

		OrderStatus(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
