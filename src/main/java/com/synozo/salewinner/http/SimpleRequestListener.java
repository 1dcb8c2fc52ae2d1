/*
 * Turns the single RequestListener callback into the four RequestSuccessListener hooks and shows a
 * toast for most failure statuses, so screens only have to handle the outcomes.
 */
package com.synozo.salewinner.http;

import android.content.Context;

import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.utils.AndroidUtils;

public class SimpleRequestListener implements RequestListener {

	private Context mContext;
	private RequestSuccessListener listener;

	public SimpleRequestListener(Context context, RequestSuccessListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	@Override
	public void requestCallback(RequestResultBean resultInfo) {
		// onBefore runs first for every result, whether it succeeded or not.
		listener.onBefore();
		if (resultInfo.getStatus() == 200) {
			listener.onSuccess(resultInfo);
		} else {
			listener.onFailure(resultInfo);
			// onFailure has already run at this point. Status 0 then goes to onNetError with no
			// toast; 400 and unknown statuses show the server's message, while 401, 500 and 800
			// show fixed texts.
			if (resultInfo.getStatus() == 0) {
				listener.onNetError(resultInfo);
			} else if (resultInfo.getStatus() == 400) {
				AndroidUtils.showToastMsg(mContext, resultInfo.getMsg());
			} else if (resultInfo.getStatus() == 401) {
				AndroidUtils.showToastMsg(mContext, "身份已失效，需重新登录");
			} else if (resultInfo.getStatus() == 500) {
				AndroidUtils.showToastMsg(mContext, "服务器内部错误，请联系管理员处理");
			} else if (resultInfo.getStatus() == 800) {
				AndroidUtils.showToastMsg(mContext, "接口过期 ,请升级");
			} else {
				AndroidUtils.showToastMsg(mContext, resultInfo.getMsg());
			}

		}
	}

	public interface RequestSuccessListener {
		void onBefore();

		void onSuccess(RequestResultBean resultInfo);

		void onFailure(RequestResultBean resultInfo);

		void onNetError(RequestResultBean resultInfo);
	}

}
