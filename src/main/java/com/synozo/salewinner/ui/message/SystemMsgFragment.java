package com.synozo.salewinner.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.MessageAdapter;
import com.synozo.salewinner.bean.MessageBean;
import com.synozo.salewinner.config.CommonConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseListFragment;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;
import com.synozo.salewinner.ui.customer.CustomersListActivity;
import com.synozo.salewinner.ui.user.WorkReportActivity;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.MapUtil;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;

import java.util.List;
import java.util.Map;

/**
 * 系统消息页面
 */
public class SystemMsgFragment extends BaseListFragment<MessageBean>
		implements AdapterView.OnItemClickListener {
	Handler handler;
	int sysNotReadCount;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment restored after rotation or a process restart is not made by the pager's
		// getItem, so setHandler is not called for it.
		handler = ((MessageManagerActivity) activity).handler;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.system_msg_layout;
	}

	@Override
	public void initRequestParams() {
		url = "sysMessage/childList";
		paramMap = ObjectUtil.newHashMap();
		paramMap.put("type", "1");
		paramMap.put("pageIndex", pageindex + "");
		paramMap.put("pageSize", CommonConfig.PAGESIZE + "");
	}

	@Override
	public void initAdaper() {
		adapter = new MessageAdapter(mContext);
	}

	@Override
	public void initList(View view) {
		super.initList(view);
		mPullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public List<MessageBean> parseStringToList(String result) {
		return JSON.parseArray(result, MessageBean.class);
	}

	@Override
	public List<MessageBean> parseResultToList(RequestResultBean resultInfo) {
		getCountFromJson(resultInfo.getJsonObj().getJSONObject("data")
				.toString());
		return JSON.parseArray(resultInfo.getJsonObj()
				.getJSONObject("data").getString("list"), MessageBean.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageBean bean = adapter.getItem(position - 1);
		LogUtil.i("devlog", "onitemclick : " + bean.toString());
		switch (bean.getFlag()) {
		case 1:
			// 跳转到客户详情页
			Intent intent = new Intent(mContext, CustomerDetailActivity.class);
			intent.putExtra("customerId", bean.getCustomerId() + "");
			mContext.startActivity(intent);
			break;
		case 2:
			// 跳转到客户详情页
			Intent intent1 = new Intent(mContext, CustomerDetailActivity.class);
			intent1.putExtra("customerId", bean.getCustomerId() + "");
			mContext.startActivity(intent1);
			break;
		case 3:
			// 跳转到客户列表页
			Intent intent2 = new Intent(mContext,
					CustomersListActivity.class);
			mContext.startActivity(intent2);
			break;
		case 4:
			// 跳转到工作汇报页
			Intent intent3 = new Intent(mContext,
					WorkReportActivity.class);
			intent3.putExtra("curItem", 0);
			mContext.startActivity(intent3);
			break;
		case 5:
			// 跳转到工作汇报页
			Intent intent4 = new Intent(mContext,
					WorkReportActivity.class);
			intent4.putExtra("curItem", 1);
			mContext.startActivity(intent4);
			break;
		default:
			break;
		}
		if (bean.getReadStatus() == 1) {
			readMessage(bean.getId(), position);
		}
	}

	/**
	 * 请求接口告诉服务端该消息已读
	 * 
	 * @param id
	 *            消息id
	 * @param position
	 *            列表项位置
	 */
	protected void readMessage(long id, final int position) {
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("id", id + "");
			HttpUtil.exec("sysMessage/flagRead", paramMap,
					new RequestListener() {

						@Override
						public void requestCallback(RequestResultBean resultInfo) {
							if (resultInfo.getStatus() == 200) {
								adapter.getItem(position - 1).setReadStatus(2);
								sysNotReadCount = getSysNotReadCount() - 1;
								handler.sendEmptyMessage(2);
								adapter.notifyDataSetChanged();
							}
						}
					});
		}

	}

	@Override
	protected void getCountFromJson(String json) {
		super.getCountFromJson(json);
		if (json != null && !TextUtils.isEmpty(json)) {
			Map<String, String> map = JSON.parseObject(json, Map.class);
			sysNotReadCount = MapUtil.getInt(map, "sysNotReadCount");
			MyLog.i("=====sysNotReadCount======" + sysNotReadCount);
			handler.sendEmptyMessage(2);
		}
	}

	public int getSysNotReadCount() {
		return sysNotReadCount;
	}
	
}
