/*
 * Lists weekly work reports in pages fetched from "workReport/list" with type "2", through
 * BaseListFragment's request and parse hooks. Tapping a row opens ReportDetailActivity with that
 * report and request code 2. When that screen returns an "editReportBean", the list item with the
 * same id is replaced and the adapter is re-bound.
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

public class WeekReportFragment extends BaseListFragment<ReportBean> implements
        AdapterView.OnItemClickListener {

    @Override
    protected int getLayout() {
        return R.layout.week_report_layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The click position is reduced by one so that the first data row maps to adapter item 0.
        // This assumes the list view counts an extra row, such as a header, at position 0.
        ReportBean bean = adapter.getItem(position - 1);
        Intent intent = new Intent(mContext, ReportDetailActivity.class);
        intent.putExtra("reportBean", bean);
        // Request code 2 is the value onActivityResult checks for.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned intent for request 2 is applied. The extra is
        // cast to ReportBean and matched by id.
        if (requestCode == 2 && data != null) {
            ReportBean bean = (ReportBean) data
                    .getSerializableExtra("editReportBean");
            List<ReportBean> list = adapter.getItems();
            // Every item whose id equals the edited bean's id is replaced at the same index. After
            // each replacement the adapter's items are re-initialised and the adapter is set on
            // the list again.
            for (int i = 0; i < list.size(); i++) {
                long id = list.get(i).getId();
                if (bean.getId() == id) {
                    list.remove(i);
                    list.add(i, bean);
                    adapter.initItems(list);
                    mPullToRefreshListView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void initList(View view) {
        super.initList(view);
        // Registered after super.initList, which sets up mPullToRefreshListView.
        mPullToRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void initRequestParams() {
        // pageindex is read when the parameters are built, so the map has to be rebuilt for each
        // page to request the right one.
        url = "workReport/list";
        paramMap = ObjectUtil.newHashMap();
        paramMap.put("type", "2");
        paramMap.put("pageIndex", "" + pageindex);
        paramMap.put("pageSize", "" + CommonConfig.PAGESIZE);
    }

    @Override
    public void initAdaper() {
        adapter = new DayWeekReportAdapter(mContext);
    }

    @Override
    public List<ReportBean> parseStringToList(String result) {
        return JSON.parseArray(result,
                ReportBean.class);
    }

    @Override
    public List<ReportBean> parseResultToList(RequestResultBean resultInfo) {
        return JSON.parseArray(resultInfo.getJsonObj()
                .getJSONObject("data").getString("list"), ReportBean.class);
    }
}
