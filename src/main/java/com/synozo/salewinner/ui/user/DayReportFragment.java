/*
 * Shows a paged list of reports loaded from workReport/list, filling the base list fragment's
 * request, adapter and parsing hooks. Tapping a row opens its detail screen, and an edited report
 * sent back from there replaces the list entry with the same id.
 */
package com.synozo.salewinner.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.DayWeekReportAdapter;
import com.synozo.salewinner.bean.ReportBean;
import com.synozo.salewinner.config.CommonConfig;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseListFragment;
import com.synozo.salewinner.utils.ObjectUtil;

import java.util.List;

/**
 * 日报
 * 
 */
public class DayReportFragment extends BaseListFragment<ReportBean> implements AdapterView.OnItemClickListener{

	@Override
	protected int getLayout() {
		return R.layout.day_report_layout;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indices, so tapping position 1 opens item 0.
		ReportBean reportBean = adapter.getItem(position-1);
		Intent intent = new Intent(mContext,ReportDetailActivity.class);
		intent.putExtra("reportBean",reportBean);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(intent,1);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// data is null when the detail screen closes without setting a result, and then the list
		// is left as it was.
		if(requestCode == 1 && data != null){
			ReportBean editReportBean = (ReportBean)data.getSerializableExtra("editReportBean");
			//用更改后的报表信息替换列表中的原报表
			List<ReportBean> reports = adapter.getItems();
			for (int i = 0; i < reports.size(); i++) {
				long id = reports.get(i).getId();
				if(editReportBean.getId() == id){
					reports.remove(i);
					reports.add(i, editReportBean);
					// Reloading the adapter and setting it on the list again makes the replaced
					// row redraw; the loop keeps going, so every entry with that id is replaced.
					adapter.initItems(reports);
					mPullToRefreshListView.setAdapter(adapter);
				}
			}
		}
	}
	
	@Override
	public void initList(View rootview) {
		super.initList(rootview);
		mPullToRefreshListView.setOnItemClickListener(this);
	}	

	@Override
	public void initRequestParams() {
		url = "workReport/list" ;
		
		paramMap = ObjectUtil.newHashMap();
		paramMap.put("type", "1");
		// The page number is read from pageindex each time the map is built, and a new map
		// replaces the previous one.
		paramMap.put("pageIndex", pageindex+"");
		paramMap.put("pageSize", CommonConfig.PAGESIZE+"");
		
	}

	@Override
	public void initAdaper() {
		adapter = new DayWeekReportAdapter(mContext);
	}

	@Override
	public List<ReportBean> parseStringToList(String responseData) {
		return JSON.parseArray(responseData, ReportBean.class);
	}

	@Override
	public List<ReportBean> parseResultToList(RequestResultBean result) {
		// The reports sit as a JSON array under data.list of the response; it is read as a string
		// and then parsed into beans.
		String data = result.getJsonObj().getJSONObject("data").getString("list");
		return JSON.parseArray(data, ReportBean.class);
	}

}
