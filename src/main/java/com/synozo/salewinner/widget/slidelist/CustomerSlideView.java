package com.synozo.salewinner.widget.slidelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.synozo.salewinner.R;

/**
 * A customer row that slides open on the three actions of customer_slide_buttons (v_1 跟进,
 * v_2 提醒, v_3 有效/无效); view_top and view_bottom are the dividers of that button area.
 */
public class CustomerSlideView extends SlideView {

	public interface OnSlideListener {
		boolean onSlide(View view, int status);
	}

	public View view_top;
	public View view_bottom;
	private OnSlideListener onSlideListener;

	public CustomerSlideView(Context context) {
		super(context);
	}

	/** Puts the row content first and the action buttons behind it. */
	public void setContentView(View view) {
		removeAllViews();
		addView(view);
		View holder = LayoutInflater.from(getContext()).inflate(R.layout.customer_slide_buttons, this, false);
		addView(holder);
		view_top = holder.findViewById(R.id.view_top);
		view_bottom = holder.findViewById(R.id.view_bottom);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	@Override
	protected boolean onSlideStatus(int status) {
		return onSlideListener != null && onSlideListener.onSlide(this, status);
	}
}
