/*
 * A plain holder of the status, the parsed fastjson object, the message and the session. Nothing
 * is checked on set. toString prints all four values for logging.
 */
package com.synozo.salewinner.http.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * One server reply as ResponseJson hands it on. Status 0 means no reply arrived.
 */
public class RequestResultBean {

	/**
	 * Callers such as MainActivity treat 200 as success.
	 */
	private int status;
	private JSONObject jsonObj;
	private String msg;
	private String session;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	@Override
	public String toString() {
		return "RequestResultBean [status=" + status + ", msg=" + msg + ", session=" + session + ", jsonObj=" + jsonObj + "]";
	}
}
