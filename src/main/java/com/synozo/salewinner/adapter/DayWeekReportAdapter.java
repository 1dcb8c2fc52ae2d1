/*
 * Binds each ReportBean's title and today content into a report row, inflated once and then
 * reused; day and week lists share it, since nothing here depends on the kind.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.ReportBean;

/**
 * Lists day or week reports: the title over the summary.
 */
public class DayWeekReportAdapter extends FddBaseAdapter<ReportBean> {

	public DayWeekReportAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.report_item_layout, parent, false);
		}
		// getItem reads the adapter's own list, so position must be below getCount().
		ReportBean item = getItem(position);
		((TextView) convertView.findViewById(R.id.report_item_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.report_item_content)).setText(item.getTodayContent());
		return convertView;
	}
}
