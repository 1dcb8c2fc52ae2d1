/*
 * Base activity that loads a paged list from a server and shows the rows in a pull-to-refresh
 * ListView. Pull-down loads page 1 again, and pull-up loads the next page. The shared fields
 * pageindex, isloading and isfirstload tie together the request, the response callback and
 * refreshList. Subclasses create the adapter, fill url and paramMap before each request, and turn
 * the response into items. showOnlyView switches between the content, no-data, loading and failed
 * views.
 */
package com.synozo.salewinner.ui.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.config.CommonConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * requestListData sends url and paramMap exactly as initRequestParams left them, so subclasses
 * must set both there.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * A first page of exactly this many items keeps pull-up enabled; a shorter page disables it.
	 */
	protected static int PAGESIZE = CommonConfig.PAGESIZE;
	protected String url;
	protected Map<String, String> paramMap;

	protected PullToRefreshAdapterViewBase<ListView> mPullToRefreshListView;
	protected FddBaseAdapter<T> adapter;

	protected View v_nodata, v_loading, v_loadfailed, v_content;
	/**
	 * Holds only the state views the layout really has, so showOnlyView never touches a null
	 * entry.
	 */
	protected ArrayList<View> views;
	private Button btnReLoad;
	protected ImageView imgNodata;
	protected TextView txtNodata;

	/**
	 * The page to request next. It starts at 1, is reset by pull-down and reLoadData, and
	 * refreshList advances it.
	 */
	protected int pageindex = 1;
	/**
	 * Stops overlapping requests; it is set in getListData and cleared in the response callback.
	 */
	protected boolean isloading = false;
	/**
	 * Stays true until a successful response reaches refreshList; it decides whether the loading
	 * and failed views are used.
	 */
	protected boolean isfirstload = true;



 
	@Override
	public void initView() {
		// The adapter must exist first, because initList passes it to setAdapter.
		initAdaper();
		initList();
	}
	@Override
	public void initData() {
		getListData();
	}
	
	public void initList(){
 
		// Each state view is optional and is null when the layout lacks it.
		v_content = findViewById(R.id.content);

		v_nodata = findViewById(R.id.v_nodata);
		v_loading = findViewById(R.id.v_loading);
		v_loadfailed = findViewById(R.id.v_load_failed);

		views = new ArrayList<View>();

		if (v_content != null) {
			views.add(v_content);
		}

		if (v_nodata != null) {
			views.add(v_nodata);
			imgNodata = (ImageView) findViewById(R.id.img_nodata);
			txtNodata = (TextView) findViewById(R.id.txt_nodata);
		}
		if (v_loading != null) {
			views.add(v_loading);
		}
		if (v_loadfailed != null) {
			views.add(v_loadfailed);

			btnReLoad = (Button) findViewById(R.id.btnReLoad);
			btnReLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reLoadData();

				}
			});
		}

		mPullToRefreshListView = (PullToRefreshAdapterViewBase<ListView>) findViewById(R.id.list);

		if (v_nodata != null) {
			// While the adapter is empty, the ListView shows the no-data view by itself.
			mPullToRefreshListView.getRefreshableView().setEmptyView(v_nodata);
		}

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageindex = 1;
				getListData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-up leaves pageindex alone and requests the page that the last refreshList
				// advanced it to.
				getListData();
			}
		});

	}

	protected void getListData() {
		if (NetworkUtil.isAccessNetwork(mContext)) {
			// A second call while a request is in flight returns at once; the pending callback
			// completes the pull indicator.
			if (isloading) {
				return;
			} else {
				isloading = true;
			}

			// Called before every request, so the parameters can follow the current pageindex.
			initRequestParams();

			if (isfirstload) {
				// Later pages keep the content visible while only the pull indicator spins.
				showOnlyView(v_loading);
			}
			requestListData();

		} else {
			// Without network the failed view is shown, the pull indicator is completed, and
			// isloading stays untouched, so a later retry can start.
			mPullToRefreshListView.onRefreshComplete();
			showOnlyView(v_loadfailed);
		}
	}
	
	public void requestListData() {
		HttpUtil.exec(url, paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				
				// The refresh indicator and the in-flight flag are reset before the status check.
				// A non-200 result on the first load shows the failed view with its retry button;
				// later pages keep the views unchanged.
				mPullToRefreshListView.onRefreshComplete();
				isloading = false;
				
				if(resultInfo.getStatus() == 200){
					
					// When the subclass returns null, the list is read from the "list" string
					// inside the "data" object of the response JSON.
					List<T> newlist = parseResultToList(resultInfo);
				
					if (newlist != null) {
						refreshList(newlist);
					}else{
						String listData= resultInfo.getJsonObj().getJSONObject("data").getString("list");
						MyLog.i("==data===" + listData);
						newlist = parseStringToList(listData);
						
						refreshList(newlist);
					}
					
				} else if (isfirstload) {
					showOnlyView(v_loadfailed);
				}
			}
		});
		
	}
	
	protected void refreshList(List<T> newlist) {
		
		// The first success replaces the loading view with the content view.
		if (v_content.getVisibility() != View.VISIBLE) {
			showOnlyView(v_content);
		}
		
		// An empty page turns off pull-up. It only shows a toast when items already exist on a
		// later page; page 1 clears the adapter so the empty view appears.
		if (newlist == null || newlist.size() <= 0) {

			if (adapter.getCount() > 0 && pageindex > 1) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				Toast.makeText(mContext, "数据已全部加载", Toast.LENGTH_SHORT).show();
			} else {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				adapter.refreshItems(null);
			}

		} else {
			
			// Page 1 replaces all items. With PAGESIZE 20, a page of 20 items keeps BOTH modes,
			// and 7 items leaves only pull-down.
			if (pageindex == 1) {
				adapter.refreshItems(newlist);
				
				if (newlist.size() == PAGESIZE) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				
			} else {
				// Later pages are appended, and pull-up stays on until an empty page turns it off.
				if (newlist != null && newlist.size() > 0) {
					adapter.appendItem(newlist);
				}

			} 
		}
		
		
		if (isfirstload) {
			isfirstload = false;
		}

		// This also runs for an empty page. An empty page 3 moves pageindex to 4, while pull-down
		// sets it back to 1.
		pageindex++;
		
	}
	

	/**
	 * Returns to the first-load state so that the loading view shows again; afterReLoadData runs
	 * once getListData returns.
	 */
	protected void reLoadData() {
		isfirstload = true;
		pageindex = 1;
		adapter.clearItems();
		getListData();

		afterReLoadData();
	}


	protected void afterReLoadData() {
	}

	/**
	 * A null view is ignored, so a state view missing from the layout leaves the visibility
	 * unchanged.
	 */
	private void showOnlyView(View view) {
		if (view == null) return;
		
		for (View v : views) {
			v.setVisibility(View.GONE);
		}
		
		view.setVisibility(View.VISIBLE);
	}

	public abstract List<T> parseResultToList(RequestResultBean resultInfo);
	public abstract void initRequestParams();
	public abstract void initAdaper();
	
	/**
	 * Receives the raw "data.list" string when parseResultToList gives null.
	 */
	public abstract List<T> parseStringToList(String listString);

}
