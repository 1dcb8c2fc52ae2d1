/*
 * Lists customers from the "customer/list" request, filtered by a search key, a project id or
 * both, which the host activity sets before the fragment runs. The response text is parsed into
 * Customer objects by parseStringToList, and parseResultToList is left returning null. Tapping a
 * customer with available 2 shows a toast and stops. Tapping any other customer first creates or
 * refreshes that customer's local search-history row and then opens CustomerDetailActivity.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.CustomerSlideAdapter;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.sql.table.SearchCustomerHistory;
import com.synozo.salewinner.ui.base.BaseListCustomerSlideFragment;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.ObjectUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchResultFragment extends BaseListCustomerSlideFragment {
	/**
	 * Set by the activity when Enter is pressed, and left null when results come from a project
	 * pick.
	 */
	public String searchkey;
	/**
	 * Set by the activity when a project suggestion is tapped.
	 */
	public String projectId;

	@Override
	protected int getLayout() {
		return R.layout.fragment_search_result;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View itemView, int position, long id) {
						// The adapter index is position minus one.
						Customer customer = adapter.getItem(position - 1);
						// Rows with available 2 return after the toast, writing no history and
						// opening no detail.
						if (customer.available == 2) {
							AndroidUtils.showToastMsg(mContext, "无效客户无法查看详情");
							return;
						}
						RuntimeExceptionDao<SearchCustomerHistory, Integer> dao = DAOHelper
								.getSearchCustomerHistoryDao(mContext);
						// Stays null if the query throws, which then takes the new-row path below.
						SearchCustomerHistory searchhistory = null;
						try {
							searchhistory = dao
									.queryBuilder()
									.where()
									.eq("c_id",
											customer.id).queryForFirst();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// A customer not yet in history gets a new row copied from the listed id,
						// name and phone.
						if (searchhistory == null) {
							searchhistory = new SearchCustomerHistory();
							searchhistory.cid = customer.id;
							searchhistory.name = customer.name;
							searchhistory.phone = customer.phone;
						}
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date tdate = new Date();
						String curTime = df.format(tdate);
						// The fresh timestamp puts this customer first in the history list, which
						// sorts on update time.
						searchhistory.updatetime = curTime;
						dao.createOrUpdate(searchhistory);

						Intent intent = new Intent(mContext,
								CustomerDetailActivity.class);
						intent.putExtra("customerId", customer.id);
						startActivity(intent);
					}
				});
	}

	@Override
	public void initRequestParams() {
		url = "customer/list";
		paramMap = ObjectUtil.newHashMap();
		// Empty values are left out of the request. If both are empty, only the paging parameters
		// are sent.
		if (!TextUtils.isEmpty(searchkey)) {
			paramMap.put("search", searchkey);
		}
		if (!TextUtils.isEmpty(projectId)) {
			paramMap.put("projectId", projectId);
		}
		// Paging values are sent as strings. PAGESIZE and pageindex come from the base list
		// fragment.
		paramMap.put("pageSize", PAGESIZE + "");
		paramMap.put("pageIndex", pageindex + "");
	}

	@Override
	public void initAdaper() {
		adapter = new CustomerSlideAdapter(mContext,this);
	}

	@Override
	public List<Customer> parseStringToList(String result) {
		return JSON.parseArray(result, Customer.class);
	}

	@Override
	public List<Customer> parseResultToList(RequestResultBean resultInfo) {
		return null;
	}

}
