package com.synozo.salewinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synozo.salewinner.utils.AndroidUtils;

import java.util.List;

/**
 * Firm or store names offered while typing, filtered by the typed start. The rows are built here,
 * so the resource passed in is not used.
 */
public class FirmStoreAdapter extends ArrayAdapter<String> {

	public FirmStoreAdapter(Context context, int resource, List<String> names) {
		super(context, resource, names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(getContext());
			int padding = AndroidUtils.dip2px(getContext(), 12);
			row.setPadding(padding, padding, padding, padding);
		}
		row.setText(getItem(position));
		return row;
	}
}
