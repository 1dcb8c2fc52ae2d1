/*
 * Rows are rebuilt from the adapter's list on each bind; callers change that list and then call
 * notifyAdapter to redraw.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.RecordBean;
import com.synozo.salewinner.utils.UIUtils;

/**
 * Follow-up records of a customer: when each was added and what was written.
 */
public class CustomerVisitAdapter extends FddBaseAdapter<RecordBean> {

	public CustomerVisitAdapter(Context context) {
		super(context);
	}

	/**
	 * Same as notifyDataSetChanged; use it after editing getItems() directly, since that list is
	 * the adapter's own and edits show only after a notify.
	 */
	public void notifyAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit_record, parent, false);
		}
		RecordBean record = getItem(position);
		((TextView) UIUtils.findView(convertView, R.id.visit_time)).setText(record.getAddTime());
		((TextView) UIUtils.findView(convertView, R.id.visit_remark)).setText(record.getRemark());
		return convertView;
	}
}
