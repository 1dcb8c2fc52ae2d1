/*
 * Lists the follow-up records for one customer from followRecord/list in a CustomerVisitAdapter
 * and shows an empty view when there are none. The fetch runs when the view is created and again
 * on every activity result, including the return from the add-record screen opened by the bottom
 * button. listListener replaces the list each time.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.CustomerVisitAdapter;
import com.synozo.salewinner.bean.RecordBean;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseFragment;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerVisitFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * When empty after recreation, restored from the cid entry saved in onSaveInstanceState.
	 */
	public String customerId;
	CustomerVisitAdapter adapter;
	ListView list;
	LinearLayout add;
	protected View v_nodata;

	
	/**
	 * Replaced by each successful response rather than appended to.
	 */
	List<RecordBean> datas = new ArrayList<RecordBean>();

	@Override
	protected int getLayout() {
		return R.layout.fragment_customer_visit;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null && TextUtils.isEmpty(customerId)) {
			customerId = savedInstanceState.getString("cid");
		}
		getRecordList();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("cid", customerId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Refetches for any request and result code, so a cancelled add also reloads the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getRecordList();
	}

	
	@Override
	protected void initView(View view) {
		list = UIUtils.findView(view, R.id.follow_list);
		adapter = new CustomerVisitAdapter(mContext);
		list.setAdapter(adapter);
		v_nodata = UIUtils.findView(view, R.id.v_nodata);
		((TextView) UIUtils.findView(v_nodata, R.id.txt_nodata))
				.setText("暂无跟进记录，经常保持客户联系，\n及时更新跟进记录哟！");
		list.setEmptyView(v_nodata);
		add = UIUtils.findView(view, R.id.bottom_add);
		add.setOnClickListener(this);
	}

	/**
	 * Left empty because the data arrives through listListener.
	 */
	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_add:
			Intent intent = new Intent();
			intent.setClass(mContext, AddVisitRecordActivity.class);
			intent.putExtra("customer_id", customerId);
			// from 2 marks this list as the caller; CustomerInfoFragment sends 1.
			intent.putExtra("from", 2);
			startActivityForResult(intent, 100);
			break;
		}
	}

	protected void getRecordList() {
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("customerId", customerId);
		HttpUtil.exec("followRecord/list", paramMap, listListener);
	}
	
	private RequestListener listListener = new RequestListener() {

		@Override
		public void requestCallback(RequestResultBean resultInfo) {
			MyLog.i("====resultInfo====="+resultInfo.toString());
			if (resultInfo.getStatus() == 200) {
				String data = resultInfo.getJsonObj().getString("data");
				JSONObject json = JSONObject.parseObject(data);
				// The data field is read as a string and parsed again, then its list array is
				// mapped to RecordBean objects.
				datas = JSON.parseArray(json.getString("list"),RecordBean.class);
				adapter.initItems(datas);
				adapter.notifyAdapter();
			} else {
				MyLog.i("===获取失败=====");
				// On failure, null is passed to the adapter in place of a list.
				adapter.initItems(null);
				adapter.notifyAdapter();
			}
		}
	};
}
