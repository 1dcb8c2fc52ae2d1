package com.synozo.salewinner.http.uploadfile;

import org.json.JSONObject;

/**
 * The reply of an upload: {"code":0,"message":"...","data":{...}}. Code 0 means success; a reply
 * without a code counts as a failure.
 */
public class RequestResultInfo {

	private int code;
	private String message;
	private JSONObject jsonObj;

	public RequestResultInfo(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		this.code = jsonObj.optInt("code", -1);
		this.message = jsonObj.optString("message", "");
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getJsonObj() {
		return jsonObj;
	}
}
