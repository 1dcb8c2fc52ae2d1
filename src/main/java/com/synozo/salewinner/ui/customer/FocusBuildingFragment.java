/*
 * Shows the buildings a customer follows, loaded as a list from customer/projectList, and lets the
 * user add one through AddFocusBuildingActivity. The customer id comes from the creator or, after
 * recreation, from the saved state, and it feeds both the request parameters and the adapter.
 * Returning from another screen always reloads the list. curPosition then tells refreshList where
 * to scroll: the last row after an add, or a row sent back under request code 2.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.BuildingAdapter;
import com.synozo.salewinner.bean.BuildingBean;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseListFragment;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;

import java.util.List;

public class FocusBuildingFragment extends
		BaseListFragment<BuildingBean> implements
		View.OnClickListener {
	/**
	 * Pending scroll target for the next refreshList. -1 means none, -2 means the last row, and
	 * any other value is a row index.
	 */
	private int curPosition = -1;
	/**
	 * Assigned by whoever creates the fragment, and saved under "cid" so it survives recreation.
	 */
	public String customerId;

	@Override
	protected void initView(View view) {
		super.initView(view);
		txtNodata.setText("客户尚未关注楼盘哦，\n赶紧联系一下，了解客户关注的意向楼盘！");
		MyLog.i("====view======" + view);
		LinearLayout bottom_add = UIUtils.findView(view,
				R.id.bottom_add);
		bottom_add.setOnClickListener(this);
		Button bottom_add_text = UIUtils.findView(view,
				R.id.bottom_add_text);
		bottom_add_text.setText("新增关注楼盘");
		ImageView bottom_image = UIUtils.findView(view,
				R.id.bottom_image);
		bottom_image.setImageResource(R.drawable.add_visit_icon);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_focus_building;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The saved id is used only when none was assigned, so an id set on the recreated instance
		// takes precedence.
		if (savedInstanceState != null) {
			if (TextUtils.isEmpty(customerId)) {
				customerId = savedInstanceState.getString("cid");
			}
		}
		// Runs after the id is settled, so any request built from customerId sees the restored
		// value.
		getListData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("cid", customerId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initRequestParams() {
		paramMap = ObjectUtil.newHashMap();
		// Rebuilding the parameters always restarts at page 1. Only customerId is sent, with no
		// page size.
		pageindex = 1;
		url = "customer/projectList";
		paramMap.put("customerId", customerId);
		MyLog.i("======url=====" + url);
	}

	@Override
	public void initAdaper() {
		adapter = new BuildingAdapter(mContext, this);
		((BuildingAdapter) adapter).customerId = customerId;
	}

	@Override
	protected void initData() {

	}

	@Override
	public List<BuildingBean> parseStringToList(String result) {
		MyLog.i("====result======" + result);
		// A null or empty string gives null rather than an empty list.
		return (!TextUtils.isEmpty(result)) ? JSON
				.parseArray(result, BuildingBean.class) : null;
	}

	@Override
	public List<BuildingBean> parseResultToList(
			RequestResultBean resultInfo) {
		List<BuildingBean> property = null;
		final String data = resultInfo.getJsonObj().getString("data");
		MyLog.i("====data====" + data);
		// Only array text is parsed. An object, a missing "data" key or an empty value yields
		// null.
		if (!TextUtils.isEmpty(data)
				&& data.startsWith("[")) {
			property = parseStringToList(data);
			MyLog.i("====property===" + property);
		}
		return property;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_add:
			uMengOnEvent("click_watch_house");
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddFocusBuildingActivity.class);
			intent.putExtra("focus_code", 1);
			MyLog.i("=====customerId=======" + customerId);
			intent.putExtra("customer_id", customerId);
			// One past the current row count, so 3 rows gives 4 as the new entry's position.
			intent.putExtra("focus_position", adapter.getCount() + 1);
			// Request code 1 marks an add, after which onActivityResult scrolls to the end.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// -2 scrolls to the last item after reloading
			curPosition = -2;
			break;
		case 2:
			if (data != null && resultCode == 1) {
				// A missing extra gives 0, the first row.
				curPosition = data.getIntExtra("focus_position", 0);
			}
			break;

		default:
			break;
		}
		reLoadData();
	}

	@Override
	protected void refreshList(List<BuildingBean> newlist) {
		super.refreshList(newlist);
		// Scrolling happens after super.refreshList has updated the adapter, so getCount includes
		// the new rows. For example, 5 rows with -2 selects row 4.
		if (curPosition != -1) {
			if (curPosition == -2) {
				mPullToRefreshListView.getRefreshableView().setSelection(
						adapter.getCount() - 1);
			} else {
				mPullToRefreshListView.getRefreshableView().setSelection(
						curPosition);
			}
		}
		// Cleared after every refresh so later pages or pulls do not jump again.
		curPosition = -1;
	}
}
