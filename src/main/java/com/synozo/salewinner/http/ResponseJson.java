/*
 * Turns each server reply into a RequestResultBean and hands it to one RequestListener. The
 * library first runs parseResponse on the raw body, then passes that result to onSuccess or
 * onFailure. onSuccess reads the status and session the server puts inside the JSON body and maps
 * error statuses to user messages, clearing the stored session on 401.
 */
package com.synozo.salewinner.http;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class ResponseJson extends BaseJsonHttpResponseHandler<RequestResultBean> {

	private RequestListener requestListener;

	public ResponseJson() {

	}

	public ResponseJson(RequestListener requestListener) {
		super();
		this.requestListener = requestListener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RequestResultBean responseJson) {
		JSONObject response = responseJson.getJsonObj();
		// Both HTTP 200 and a parsed JSON object are needed; a body that parseResponse rejected
		// has no JSON object and ends up here as status 500.
		if (statusCode == 200 && response != null) {
			// getIntValue gives 0 when the body has no status field, which falls through to the
			// generic message below.
			int status = response.getIntValue("status");
			String session = response.getString("session");
			responseJson.setSession(session);
			responseJson.setStatus(status);
			if (status == 200) {
				responseJson.setJsonObj(response);
				if (session != null) {
					responseJson.setSession(session);
				}
			} else {
				if (status == 400) {
					String msg = response.getString("data");
					responseJson.setMsg(msg);
				} else if (status == 401) {
					LogUtil.i("session faild;");
					// Clearing both the in-memory and the saved session stops later requests from
					// sending the expired token.
					HttpUtil.setAutoSession("");
					if (SWApplication.globalContext != null) {
						SharePreferenceUtil.getInstance(SWApplication.globalContext).setString("session", "");
					}
					responseJson.setMsg("身份已失效，请重新登录");
				} else {
					responseJson.setMsg("系统出现问题，请稍后再试");
				}
			}

		} else {
			responseJson.setStatus(500);
			responseJson.setMsg("系统出现问题，请稍后再试");
		}
		requestListener.requestCallback(responseJson);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			RequestResultBean errorResponse) {
		MyLog.i("==rawJsonData===="+rawJsonData);
		// When no parsed result is passed in, a new bean with a message is built so the listener
		// still gets a call.
		if (errorResponse == null) {
			errorResponse = new RequestResultBean();
			errorResponse.setMsg("请求出现问题，请稍后再试");
		}
		requestListener.requestCallback(errorResponse);
	}

	@Override
	protected RequestResultBean parseResponse(String jsonString, boolean isFailure) throws Throwable {
			LogUtil.i("jsonString:" + jsonString);
			RequestResultBean resultInfo = new RequestResultBean();
			if(jsonString == null){
				resultInfo.setStatus(500);
				resultInfo.setMsg("请求出现问题，请稍后再试");
			}else {
				if (jsonString != null) {
					String json = jsonString.trim();
					// Only bodies starting with "{" are parsed as JSON; anything else, such as an
					// HTML error page, becomes status 500.
					if (json.startsWith("{")) {
						JSONObject jsonObj = JSONObject.parseObject(json);
						resultInfo.setJsonObj(jsonObj);
					}else {
						resultInfo.setStatus(500);
						resultInfo.setMsg("请求出现问题，请稍后再试");
					}
					
				}
			}
			return resultInfo;
			

	}
}
