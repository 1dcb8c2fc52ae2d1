package com.synozo.salewinner.ui;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.alarm.AlarmUtils;
import com.synozo.salewinner.bean.AlarmBean;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.base.BottomActivity;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.SharePreferenceUtil;

/**
 * The main screen: the four tabs of BottomActivity. It opens on the customers tab, or on the tab of
 * extra "currentIndex" (1 customers, 2 overdue, 3 my space, 4 more). At start it asks for the
 * unread count and, once after each login, re-arms the phone alarms kept on the server.
 */
public class MainActivity extends BottomActivity {

	private static final int[] TABS = { R.id.v_customer, R.id.v_outdate, R.id.v_self, R.id.v_more };

	@Override
	public int getLayout() {
		return R.layout.main_layout;
	}

	@Override
	public void initData() {
		int index = getIntent().getIntExtra("currentIndex", 1);
		OnMenuClick(findViewById(TABS[index >= 1 && index <= TABS.length ? index - 1 : 0]));
		queryMessageCount();
		if (!SharePreferenceUtil.getInstance(mContext).getBoolean("is_sync_alerts", false)) {
			syncAlerts();
		}
	}

	@Override
	public void onClick(View v) {
		OnMenuClick(v);
	}

	public void queryMessageCount() {
		HttpUtil.exec("sysMessage/notReadCount", new RequestListener() {

			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					// "data":1
					int count = resultInfo.getJsonObj().getIntValue("data");
					MyLog.i("========count===" + count);
					// A positive count turns on the unread tip. Zero or less turns it off.
					hasNoReadMsg = count > 0;
					refreshMsgTip();
				}
			}
		});
	}

	/** Saves a local alarm for each customer whose reminder is a phone alarm (remindType 2). */
	private void syncAlerts() {
		HttpUtil.exec(HttpConfig.GET_ALL_ALERT, new RequestListener() {

			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					for (Customer customer : JSON.parseArray(resultInfo.getJsonObj().getString("data"), Customer.class)) {
						if (customer.remindType == 2) {
							AlarmBean alarm = new AlarmBean();
							alarm.setId(Integer.parseInt(customer.id));
							alarm.setName(customer.name);
							alarm.setPhone(customer.phone);
							alarm.setTime(customer.remindTime);
							alarm.setRemark(customer.remindRemark == 1 ? "打电话" : "约见面");
							AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
						}
					}
					SharePreferenceUtil.getInstance(mContext).setBoolean("is_sync_alerts", true);
				}
			}
		});
	}
}
