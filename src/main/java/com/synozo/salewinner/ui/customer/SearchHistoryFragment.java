/*
 * Shows the customer search history kept in a local table, read page by page with the newest
 * update time first. getDefaultDataMode selects SQL loading, so getDataFromSql supplies the rows
 * and both network parse hooks return null. Tapping an entry rewrites its update time and then
 * opens CustomerDetailActivity with the stored customer id, so that entry sorts to the top next
 * time. A footer button deletes every stored row and reloads the list.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.sql.table.SearchCustomerHistory;
import com.synozo.salewinner.ui.base.BaseListFragment;
import com.synozo.salewinner.utils.UIUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchHistoryFragment extends
		BaseListFragment<SearchCustomerHistory> implements
		View.OnClickListener {

	@Override
	protected int getLayout() {
		return R.layout.fragment_search_history;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// The footer is inflated with no parent and added after the list items, so the delete
		// button scrolls along below the last entry.
		View deleteview = LayoutInflater.from(mContext).inflate(
				R.layout.view_searchcustomer_history_delete, null);
		View v = deleteview.findViewById(R.id.v_delete_history);
		v.setOnClickListener(this);
		mPullToRefreshListView.getRefreshableView().addFooterView(deleteview);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View itemView, int position, long id) {
						// The adapter index is position minus one, so a tap at position 1 reads
						// the adapter's first entry.
						SearchCustomerHistory item = adapter
								.getItem(position - 1);
						RuntimeExceptionDao<SearchCustomerHistory, Integer> dao = DAOHelper
								.getSearchCustomerHistoryDao(mContext);
						SearchCustomerHistory searchhistory;
						try {
							// The stored row is looked up again by its c_id column, and that fresh
							// copy is the one updated rather than the adapter item.
							searchhistory = dao
									.queryBuilder()
									.where()
									.eq("c_id",
											item.cid)
									.queryForFirst();
							// This pattern has zero-padded fields from year down to second, so the
							// text sorts in the same order as the times, which the c_update_time
							// ordering in getDataFromSql relies on.
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date tdate = new Date();
							String curTime = df.format(tdate);
							searchhistory.updatetime = curTime;
							dao.createOrUpdate(searchhistory);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// The detail screen opens even when the query throws, because the intent
						// is built outside the try block.
						Intent intent = new Intent(mContext,
								CustomerDetailActivity.class);
						intent.putExtra("customerId",
								item.cid);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_delete_history:
			deleteHistorySearch();
			break;
		}
	}

	@Override
	protected GetdataMode getDefaultDataMode() {
		return GetdataMode.SQL;
	}

	@Override
	protected List<SearchCustomerHistory> getDataFromSql() {
		// Stays null when the query throws, so the caller receives null and not an empty list.
		List<SearchCustomerHistory> list = null;
		RuntimeExceptionDao<SearchCustomerHistory, Integer> dao = DAOHelper
				.getSearchCustomerHistoryDao(mContext);
		try {
			// Newest update time first. Paging is 1-based. With a page size of 10 and pageindex 3,
			// the offset is 20 and rows 21 to 30 are returned.
			list = dao.queryBuilder().orderBy("c_update_time", false).limit((long) PAGESIZE)
					.offset((long) (PAGESIZE * (pageindex - 1))).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void initRequestParams() {

	}

	@Override
	public void initAdaper() {
		// Rows are drawn by the inner SearchAdapter from the stored name and phone.
		adapter = new SearchAdapter(mContext);
	}

	@Override
	public List<SearchCustomerHistory> parseStringToList(String result) {
		// No network response is parsed here because rows come from getDataFromSql.
		return null;
	}

	@Override
	public List<SearchCustomerHistory> parseResultToList(
			RequestResultBean resultInfo) {
		return null;
	}

	class SearchAdapter extends FddBaseAdapter<SearchCustomerHistory> {

		public SearchAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused: a new view is inflated and tagged with its holder only when no
			// recycled view is passed in.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_customer_search, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchCustomerHistory item = getItem(position);
			holder.txt_name.setText(item.name);
			// An empty phone explicitly sets "", so a recycled row does not keep the previous
			// customer's number.
			if (!TextUtils.isEmpty(item.phone)) {
				holder.txt_phone.setText(item.phone);
			} else {
				holder.txt_phone.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			TextView txt_name, txt_phone;

			public ViewHolder(View view) {
				txt_name = UIUtils.findView(view, R.id.txt_name);
				txt_phone = UIUtils.findView(view, R.id.txt_phone);
			}
		}
	}

	private void deleteHistorySearch() {
		RuntimeExceptionDao<SearchCustomerHistory, Integer> dao = DAOHelper
				.getSearchCustomerHistoryDao(mContext);
		// The raw statement removes every history row at once, and the table name must match the
		// one the DAO maps. reLoadData then re-queries the table so the emptied list shows.
		String sql = "delete from table_search_customer_history";
		dao.executeRaw(sql);
		reLoadData();
	}

}
