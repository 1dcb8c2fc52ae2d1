/*
 * Drives a paged, pull-to-refresh list whose pages come either from an HTTP request or from a
 * subclass's local query on a background thread. initView picks the data mode, has the subclass
 * set the adapter and then wires the views, and initData starts the first load. Every load goes
 * through getListData, which is guarded by isloading. Results end in refreshList, which replaces
 * or appends items, sets which pull directions stay open and advances pageindex. showOnlyView
 * switches between the content, loading and failure panels kept in views.
 */
package com.synozo.salewinner.ui.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.config.CommonConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.SimpleRequestListener;
import com.synozo.salewinner.http.SimpleRequestListener.RequestSuccessListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表基类
 * 
 */
public abstract class BaseListFragment<T> extends BaseFragment {
	/**
	 * WEB loads through requestListData; SQL loads through getDataFromSql on a worker thread and a
	 * handler.
	 */
	public enum GetdataMode {
		WEB, SQL
	}

	private GetdataMode getdataMode;
	/**
	 * refreshList treats a first page of exactly this many rows as a sign that more pages may
	 * follow.
	 */
	protected static int PAGESIZE = CommonConfig.PAGESIZE;
	/**
	 * One-based number of the next page to load: pull-down and reLoadData set it to 1, and each
	 * refreshList raises it by one.
	 */
	protected int pageindex = 1;
	/**
	 * Set while a load is running so repeated pulls do not start overlapping loads.
	 */
	protected boolean isloading = false;
	/**
	 * While true, a load shows only the loading panel; refreshList clears it after the first
	 * result.
	 */
	protected boolean isfirstload = true;
	protected PullToRefreshAdapterViewBase<ListView> mPullToRefreshListView;
	protected FddBaseAdapter<T> adapter;

	/**
	 * Expected to be filled by initRequestParams before each request, together with url.
	 */
	protected Map<String, String> paramMap;
	protected String url;
	protected View v_content;
	protected View v_nodata, v_loading, v_loadfailed;
	protected Button btnReLoad;
	protected TextView txtNodata;
	protected ImageView imgNodata;
	/**
	 * Panels hidden by showOnlyView; v_nodata is not added here because the ListView shows it as
	 * its empty view.
	 */
	protected ArrayList<View> views;

	@Override
	protected void initView(View view) {
		getdataMode = getDefaultDataMode();
		// The adapter must exist before initList, which hands it to the list.
		initAdaper();
		initList(view);

	}

	/**
	 * 请求数据时用到的参数初始化。每次请求数据，每个请求都会重新进行参数初始化
	 */
	public abstract void initRequestParams();

	/**
	 * 初始化适配器，需要在该方法设置adapter变量
	 */
	public abstract void initAdaper();

	public void initNodataView(View view) {

	}

	/** 默认数据来源模式，网络或本地 */
	protected GetdataMode getDefaultDataMode() {
		return GetdataMode.WEB;
	}

	/** 设置数据来源模式，网络或本地 */
	protected void setDataMode(GetdataMode model) {
		this.getdataMode = model;
	}

	public abstract List<T> parseStringToList(String result);

	@Override
	protected void initData() {
		getListData();

	}

	public void initList(View view) {

		v_content = view.findViewById(R.id.content);
		v_nodata = view.findViewById(R.id.v_nodata);
		v_loading = view.findViewById(R.id.v_loading);
		v_loadfailed = view.findViewById(R.id.v_load_failed);
		views = new ArrayList<View>();
		if (v_content != null)
			views.add(v_content);

		if (v_nodata != null) {
			imgNodata = view.findViewById(R.id.img_nodata);
			txtNodata = view.findViewById(R.id.txt_nodata);
			// Runs only after img_nodata and txt_nodata are looked up, so subclasses can style
			// them.
			initNodataView(view);
		}

		if (v_loading != null)
			views.add(v_loading);

		// 加载失败
		if (v_loadfailed != null) {
			views.add(v_loadfailed);
			btnReLoad = view.findViewById(R.id.btnReLoad);
			btnReLoad.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					reLoadData();
				}
			});
		}

		mPullToRefreshListView = view
				.findViewById(R.id.list);
		if (v_nodata != null)
			mPullToRefreshListView.getRefreshableView().setEmptyView(v_nodata);
		// Both pull directions start open; refreshList narrows them once the first page is known.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarting at page 1 makes refreshList replace the items instead of
						// appending.
						pageindex = 1;
						getListData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pageindex is left as is, so this fetches the page after the last one
						// shown.
						getListData();
					}
				});
	}

	/**
	 * 获取列表数据
	 */
	protected void getListData() {
		if (!isloading) {
			isloading = true;
			if (isfirstload) {
				showOnlyView(v_loading);
			}
			if (getdataMode == GetdataMode.WEB) {// 从网络获取数据
				if (NetworkUtil.isAccessNetwork(mContext)) {
					// Parameters are rebuilt right before every request, so they pick up the
					// current pageindex.
					initRequestParams();
					requestListData();
				} else {
					// Without network the load ends at once, as a failed request does.
					mPullToRefreshListView.onRefreshComplete();
					isloading = false;
					showOnlyView(v_loadfailed);
				}
			} else {
				// The query runs off the main thread; sqlHandler carries the list back to the
				// thread that owns the views.
				new Thread() {
					public void run() {
						List<T> list = getDataFromSql();
						Message msg = new Message();
						msg.obj = list;
						sqlHandler.sendMessage(msg);
					}
				}.start();

			}
		}
	}

	/**
	 * 从网络获取数据
	 */
	public void requestListData() {
		HttpUtil.exec(url, paramMap, new SimpleRequestListener(mContext,
				new RequestSuccessListener() {

					// Stops the refresh animation and clears isloading, so a later pull can start
					// a new load.
					public void onBefore() {
						mPullToRefreshListView.onRefreshComplete();
						isloading = false;
					}

					@Override
					public void onSuccess(RequestResultBean resultInfo) {

						// A non-null list from the subclass parser wins; otherwise the default
						// shape is read: the data object goes to getCountFromJson and its list
						// field to parseStringToList.
						List<T> newItems = parseResultToList(resultInfo);
						if (newItems == null) {
							// 从json 获取记录条数
							getCountFromJson(resultInfo.getJsonObj().getJSONObject("data").toString());
							String result = resultInfo.getJsonObj()
									.getJSONObject("data").getString("list");
							MyLog.i("====data===" + result);
							newItems = parseStringToList(result);
						}

						refreshList(newItems);

					}

					@Override
					public void onFailure(RequestResultBean resultInfo) {
						// A failed request is handled like an empty page, which ends paging or
						// leaves the list empty.
						refreshList(null);
					}

					@Override
					public void onNetError(RequestResultBean resultInfo) {
						// Only the failure panel is shown; pageindex is not advanced, and the
						// reload button starts again from page 1.
						showOnlyView(v_loadfailed);
					}
				}));
	}

	/** 子类实现从json获取记录条数 */
	protected void getCountFromJson(String json) {

	}

	/**
	 * 子类实现 自定义类型数据的parser
	 */
	public abstract List<T> parseResultToList(RequestResultBean resultInfo);

	protected void showNodataDialog() {

	}

	/**
	 * A no-argument Handler uses the looper of the thread that creates the fragment, so results
	 * are applied there.
	 */
	Handler sqlHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			mPullToRefreshListView.onRefreshComplete();
			isloading = false;
			List<T> list = (List<T>) msg.obj;
			if (list == null || list.size() == 0) {
				if (pageindex == 0) {// 显示没有数据
					showOnlyView(v_nodata);
					showNodataDialog();
				} else {// 没有更多数据
					refreshList(null);
				}
			} else {
				refreshList(list);
			}

		};
	};

	/**
	 * Returns null by default, so SQL mode yields an empty result unless a subclass overrides
	 * this.
	 */
	protected List<T> getDataFromSql() {
		return null;
	}

	/**
	 * 刷新列表
	 * 
	 * @param newlist
	 */
	@SuppressLint("ShowToast")
	protected void refreshList(final List<T> newlist) {
		// Any result replaces the loading or failure panel with the content.
		if (v_content.getVisibility() != View.VISIBLE) {
			showOnlyView(v_content);
		}
		if (newlist != null && newlist.size() > 0) {
			// Example with PAGESIZE 20: a first page of 20 rows keeps both pulls, while 13 rows
			// allows only pull-down because no further page can exist.
			if (pageindex == 1) {
				afterReLoadData();
				adapter.refreshItems(newlist);
				if (newlist.size() == PAGESIZE) {
					mPullToRefreshListView.setMode(Mode.BOTH);
				} else {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			} else {
				if (newlist != null && newlist.size() > 0) {
					adapter.appendItem(newlist);
				}
			}
		} else {
			// An empty page after items were shown means the end was reached, so only pull-down
			// remains and a toast says so.
			if (adapter.getCount() > 0) {
				mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				Toast.makeText(mContext, "数据已全部加载", Toast.LENGTH_SHORT).show();
			} else {
				// Nothing loaded at all: pulling is turned off and the empty adapter lets the
				// ListView show its empty view.
				mPullToRefreshListView.setMode(Mode.DISABLED);
				adapter.refreshItems(null);
				showOnlyView(v_content);
				showNodataDialog();
			}
		}
		if (isfirstload)
			isfirstload = false;
		// Raised after every result, empty ones included.
		pageindex++;
	}

	/** 重新加载 */
	protected void reLoadData() {
		// The reset makes getListData show the loading panel and lets the first page replace the
		// cleared list.
		isfirstload = true;
		pageindex = 1;
		adapter.clearItems();
		getListData();
		afterReLoadData();
	}

	/** 重新加载数据后执行 */
	protected void afterReLoadData() {
	}

	protected void showOnlyView(View view) {
		// A panel missing from the layout is null and is ignored, so visibility stays unchanged.
		if (view != null) {
			for (View v : views) {
				v.setVisibility(View.GONE);
			}
			view.setVisibility(View.VISIBLE);
		}
	}
}
