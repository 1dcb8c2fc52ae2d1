/*
 * The inherited FddBaseAdapter keeps the list of lines. getView reuses the recycled view when
 * there is one, and sets the line for each position as the row's text.
 */
package com.synozo.salewinner.ui.calculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;

import java.util.List;

/**
 * The monthly payments of an equal-principal loan, one line a month.
 */
public class ToolMortgageCalcPayDetailAdapter extends FddBaseAdapter<String> {

	public ToolMortgageCalcPayDetailAdapter(Context context) {
		super(context);
	}

	/** Appends the lines; null adds none. */
	public void loadMore(List<String> more) {
		// New lines go after the ones already held, so the list grows instead of being replaced.
		appendItem(more);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because the view is cast to one right
			// below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tool_mortgage_detail_item, null);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
