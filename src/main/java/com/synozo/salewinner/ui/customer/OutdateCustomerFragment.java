/*
 * Lists customers who have gone untracked past their timeout, paged from customer/timeOutList into
 * a slide-capable customer adapter. Tapping a row opens CustomerDetailActivity unless the customer
 * is marked invalid. Both the options menu item and the host's title icon open
 * OutdateSettingActivity. The title action is registered on attach only when the host is a
 * BottomActivity.
 */
package com.synozo.salewinner.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.CustomerSlideAdapter;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.base.BaseListCustomerSlideFragment;
import com.synozo.salewinner.ui.base.BottomActivity;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.widget.slidelist.CustomerSlideView;

import java.util.List;

/**
 * 超期未跟踪客户列表界面
 */
public class OutdateCustomerFragment extends BaseListCustomerSlideFragment
		implements View.OnClickListener, CustomerSlideView.OnSlideListener {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BottomActivity) {
			((BottomActivity) activity).setOnClickAction(titleClickAction);
		}
	}

	/**
	 * Built during field initialisation, which runs before onAttach registers it with the host.
	 */
	private BottomActivity.TitleClickAction titleClickAction = new BottomActivity.TitleClickAction() {

		@Override
		public void onClickAction(View v) {
			switch (v.getId()) {
			// Only the icon_2 id is handled; other title clicks do nothing.
			case R.id.icon_2:
				uMengOnEvent("click_extend_set");
				startActivity(new Intent(mContext,
						OutdateSettingActivity.class));
				break;
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.fragment_outdate_customer;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// The offset of one maps list position 1 to adapter item 0, allowing for a
						// leading row before the data.
						final Customer customer = adapter
								.getItem(position - 1);
						// A value of 2 marks an invalid customer, which only gets a toast.
						if (customer.available == 2) {
							AndroidUtils.showToastMsg(mContext,
									"无效客户无法查看详情");
						} else {
							Intent intent = new Intent(mContext,
									CustomerDetailActivity.class);
							intent.putExtra("customerId", customer.id);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void initRequestParams() {
		url = "customer/timeOutList";
		paramMap = ObjectUtil.newHashMap();
		// The values are copied into strings here, so a later change to pageindex is sent only
		// once the parameters are rebuilt.
		paramMap.put("pageIndex", "" + pageindex);
		paramMap.put("pageSize", "" + PAGESIZE);
	}

	@Override
	public void initAdaper() {
		adapter = new CustomerSlideAdapter(mContext, this);
	}

	@Override
	public List<Customer> parseStringToList(String result) {
		// Null or the literal "[]" gives null rather than an empty list. Any other text, including
		// an empty string, goes to the parser.
		return (result == null || result.equals("[]")) ? null
				: JSON.parseArray(result, Customer.class);
	}

	@Override
	public List<Customer> parseResultToList(
			RequestResultBean resultInfo) {
		// Expects the list at data.timeoutDTO.list. The chain has no null checks, so each of these
		// keys must be present.
		String result = resultInfo.getJsonObj().getJSONObject("data")
				.getJSONObject("timeoutDTO").getString("list").toString();
		return parseStringToList(result);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items added by the host first, so only this fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_outdate, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_outdate_setting:
			uMengOnEvent("click_extend_set");
			startActivity(new Intent(mContext, OutdateSettingActivity.class));
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

}
