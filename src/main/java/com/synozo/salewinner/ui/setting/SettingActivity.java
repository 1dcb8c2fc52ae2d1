package com.synozo.salewinner.ui.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FeedBackAdapter;
import com.synozo.salewinner.bean.FeedBackBean;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.ActivityManager;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;
import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;

import java.util.Map;

/**
 * Settings: change or turn off the gesture lock, the feedback list and form, and log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private EditText feedbackContent;
	private FeedBackAdapter adapter;

	@Override
	public int getLayout() {
		return R.layout.setting_layout;
	}

	@Override
	public void initView() {
		getSupportActionBar().setTitle("设置");
		findViewById(R.id.setting_lock_change).setOnClickListener(this);
		findViewById(R.id.setting_lock_off).setOnClickListener(this);
		findViewById(R.id.setting_feedback_send).setOnClickListener(this);
		findViewById(R.id.setting_logout).setOnClickListener(this);
		feedbackContent = UIUtils.findView(this, R.id.setting_feedback_content);
		ListView feedbackList = UIUtils.findView(this, R.id.setting_feedback_list);
		adapter = new FeedBackAdapter(this);
		feedbackList.setAdapter(adapter);
	}

	@Override
	public void initData() {
		HttpUtil.exec(HttpConfig.FEEDBACK_LIST, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					adapter.refreshItems(JSON.parseArray(resultInfo.getJsonObj().getJSONObject("data").getString("list"), FeedBackBean.class));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_lock_change:
			startLockSetup(2);
			break;
		case R.id.setting_lock_off:
			startLockSetup(1);
			break;
		case R.id.setting_feedback_send:
			sendFeedback();
			break;
		case R.id.setting_logout:
			cleanUserInfo();
			HttpUtil.setAutoSession("");
			ActivityManager.getInstance().finishAllActivity();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	private void startLockSetup(int lockAction) {
		Intent intent = new Intent(this, LockSetupActivity.class);
		intent.putExtra("lock_action_key", lockAction);
		startActivity(intent);
	}

	private void sendFeedback() {
		String content = UIUtils.getViewText(feedbackContent);
		if (TextUtils.isEmpty(content)) {
			toShowToast("请输入反馈内容");
			return;
		}
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("content", content);
		HttpUtil.exec(HttpConfig.FEEDBACK_ADD, paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					feedbackContent.setText("");
					toShowToast("反馈成功");
					initData();
				} else {
					toShowToast(resultInfo.getMsg());
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
