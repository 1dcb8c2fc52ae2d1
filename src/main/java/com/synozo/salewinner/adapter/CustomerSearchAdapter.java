/*
 * Fills new or recycled rows from the adapter's list by position; nothing here reacts to taps, so
 * picking a suggestion is left to the list's owner.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerBean;

/**
 * Suggestion rows: a customer's name and phone, or a project's name.
 */
public class CustomerSearchAdapter extends FddBaseAdapter<CustomerBean> {

	public CustomerSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_search, null);
		}
		CustomerBean item = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.txt_phone)).setText(TextUtils.isEmpty(item.phone) ? "" : item.phone);
		return convertView;
	}
}
