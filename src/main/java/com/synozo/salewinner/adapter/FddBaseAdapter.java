package com.synozo.salewinner.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items; subclasses only build the rows.
 */
public abstract class FddBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private final List<T> items = new ArrayList<T>();

	public FddBaseAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The adapter's own list; changes to it show after notifyDataSetChanged(). */
	public List<T> getItems() {
		return items;
	}

	/** Sets the items (null clears them) without notifying. */
	public void initItems(List<T> list) {
		if (list != items) {
			items.clear();
			if (list != null) {
				items.addAll(list);
			}
		}
	}

	/** Replaces the items (null clears them) and shows the change. */
	public void refreshItems(List<T> list) {
		initItems(list);
		notifyDataSetChanged();
	}

	public void appendItem(List<T> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
}
