package com.synozo.salewinner.bean;

/**
 * The extra of a push notification: its type (1..7), the message to mark read and the customer it
 * is about.
 */
public class PushMessage {
	private int type;
	private String msgId;
	private String customerId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
