/*
 * Offers the six status labels as list rows, so a picked position p stands for status p + 1;
 * BuildingAdapter reads the same array back with status - 1.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;

import java.util.Arrays;

/**
 * The six statuses of a focus building, row i meaning status i + 1.
 */
public class BottomDialogAdapter extends FddBaseAdapter<String> {

	/** Labels of statuses 1..6. */
	public static final String[] STATUS = { "未带看", "已带看", "已复看", "已预约", "已认购", "已签约" };

	public BottomDialogAdapter(Context context) {
		super(context);
		// No notify is needed here, since a new adapter has no observers yet.
		initItems(Arrays.asList(STATUS));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sheet_row, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
