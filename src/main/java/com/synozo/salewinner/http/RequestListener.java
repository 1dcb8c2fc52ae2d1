package com.synozo.salewinner.http;

import com.synozo.salewinner.http.bean.RequestResultBean;

/**
 * 
 * 实现此接口，做请求回调
 * 
 */
public interface RequestListener {
	/**
	 * 请求回调
	 * 
	 * @param resultInfo
	 *            请求结果
	 */
	void requestCallback(RequestResultBean resultInfo);
}
