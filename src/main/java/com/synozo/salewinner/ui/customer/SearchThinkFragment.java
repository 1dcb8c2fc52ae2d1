/*
 * Shows search suggestions while the user types. One "customer/searchLenovo" request returns a
 * customer list and a project list under data, and both are parsed into CustomerBean lists and
 * kept. The list view shows the one chosen by shownTab. The two tab buttons swap the adapter
 * contents, the title colours and the item-click handler without sending a new request. A customer
 * tap records local search history and opens the detail screen, while a project tap hands its id
 * to the host activity, which must implement OnProjectItemClickListener.
 */
package com.synozo.salewinner.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.CustomerSearchAdapter;
import com.synozo.salewinner.bean.CustomerBean;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.sql.table.SearchCustomerHistory;
import com.synozo.salewinner.ui.base.BaseListFragment;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchThinkFragment extends BaseListFragment<CustomerBean>
		implements View.OnClickListener {
	public String searchkey;
	/**
	 * Customer suggestions from the latest parse, refilled on each response.
	 */
	private List<CustomerBean> customers;
	/**
	 * Project suggestions from the same response.
	 */
	private List<CustomerBean> buildings;
	/**
	 * 1 shows customers and 2 shows projects. It starts at 1 to match the customer handler
	 * installed in initView.
	 */
	private int shownTab = 1;
	private OnProjectItemClickListener listener;
	private View v_customers,v_buildings,v_indicate1,v_indicate2;
	private TextView txt_customer_title,txt_project_title;

	/**
	 * Implemented by the host activity to receive a tapped project's id.
	 */
	public interface OnProjectItemClickListener {
		void projectItemClickListener(String pid);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the callback fails here at attach time with a
			// ClassCastException naming the activity.
			listener = (OnProjectItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_search_think;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		txt_customer_title = UIUtils.findView(view,R.id.txt_customer_title);
		txt_project_title = UIUtils.findView(view,R.id.txt_project_title);
		v_indicate1 = UIUtils.findView(view,R.id.v_indicate1);
		v_indicate2 = UIUtils.findView(view,R.id.v_indicate2);
		v_customers = UIUtils.findView(view, R.id.v_customers);
		v_customers.setOnClickListener(this);
		v_buildings = UIUtils.findView(view, R.id.v_buildings);
		v_buildings.setOnClickListener(this);

		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View itemView, int position, long id) {
						// The customer handler is the default until the projects tab is chosen.
						onCustomerItemClick(position);
					}
				});
	}

	/**
	 * Follows the same history write as SearchResultFragment's item click, with no available
	 * check. The item is read at position minus one, an existing row is reused or a new one built
	 * from the bean, the row is stamped with the current time and saved, and the detail screen
	 * opens.
	 */
	private void onCustomerItemClick(int position) {
		CustomerBean customer = adapter.getItem(position - 1);
		RuntimeExceptionDao<SearchCustomerHistory, Integer> dao = DAOHelper
				.getSearchCustomerHistoryDao(mContext);
		SearchCustomerHistory searchhistory = null;
		try {
			searchhistory = dao.queryBuilder().where()
					.eq("c_id", customer.id)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (searchhistory == null) {
			searchhistory = new SearchCustomerHistory();
			searchhistory.cid = customer.id;
			searchhistory.name = customer.name;
			searchhistory.phone = customer.phone;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tdate = new Date();
		String curTime = df.format(tdate);
		searchhistory.updatetime = curTime;
		dao.createOrUpdate(searchhistory);

		Intent intent = new Intent(mContext, CustomerDetailActivity.class);
		intent.putExtra("customerId", customer.id);
		startActivity(intent);
	}

	@Override
	public void initRequestParams() {
		url = "customer/searchLenovo";
		paramMap = ObjectUtil.newHashMap();
		// The search key is always put, even when null, unlike in SearchResultFragment.
		paramMap.put("search", searchkey);
		paramMap.put("pageSize", PAGESIZE + "");
		paramMap.put("pageIndex", pageindex + "");
	}

	@Override
	public void initAdaper() {
		adapter = new CustomerSearchAdapter(mContext);
	}

	@Override
	public List<CustomerBean> parseStringToList(String result) {
		// Unused here because the response is read through parseResultToList.
		return null;
	}

	@Override
	public List<CustomerBean> parseResultToList(RequestResultBean resultInfo) {
		// Both lists come from one response under data, as customerList and projectList. Each is
		// parsed into CustomerBean, and only the active tab's list is returned for display. With
		// shownTab 2 when a page arrives, the projects are shown and the customers are kept for a
		// later tab switch.
		String customersResult = resultInfo.getJsonObj()
				.getJSONObject("data").getString("customerList");
		String buildingsResult = resultInfo.getJsonObj()
				.getJSONObject("data").getString("projectList");
		customers = JSON.parseArray(customersResult,
				CustomerBean.class);
		buildings = JSON.parseArray(buildingsResult,
				CustomerBean.class);
		return shownTab == 1 ? customers : buildings;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_customers:
			uMengOnEvent("click_customer");
			shownTab = 1;
			setTab();
			// One list view serves both tabs, so each switch replaces the click handler along with
			// the items.
			mPullToRefreshListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View itemView, int position, long id) {
							onCustomerItemClick(position);
						}
					});
			adapter.refreshItems(customers);
			break;
		case R.id.v_buildings:
			uMengOnEvent("click_property");
			shownTab = 2;
			setTab();
			mPullToRefreshListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View itemView, int position, long id) {
							CustomerBean customer = adapter
									.getItem(position - 1);
							// The host replaces this fragment with a result list filtered by this
							// project id.
							listener.projectItemClickListener(customer.id);
						}
					});
			adapter.refreshItems(buildings);
			break;
		}
	}
	
	/**
	 * The active tab gets a white title and a visible indicator, and the other tab gets a grey
	 * title and an indicator that is gone.
	 */
	private void setTab(){
		txt_customer_title.setTextColor(shownTab==1?Color.parseColor("#ffffff") : Color.parseColor("#8e8e8e"));
		txt_project_title.setTextColor(shownTab==2?Color.parseColor("#ffffff") : Color.parseColor("#8e8e8e"));
		v_indicate1.setVisibility(shownTab==1?View.VISIBLE:View.GONE);
		v_indicate2.setVisibility(shownTab==2?View.VISIBLE:View.GONE);
	}
}
