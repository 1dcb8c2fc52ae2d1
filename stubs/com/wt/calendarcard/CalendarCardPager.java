/*
 * Stand-in for the CalendarCard widget's pager (a third-party widget not served by any registry):
 * pages of month grids, page 2 the current month with two months either side. A tap on a day marks
 * it and reports its date to the OnCellItemClick.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CalendarCardPager extends ViewPager {

	private static final int PAGES = 5;
	private static final int CURRENT = 2;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private OnCellItemClick onCellItemClick;
	private TextView selected;

	public CalendarCardPager(Context context) {
		this(context, null);
	}

	public CalendarCardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = monthPage(position - CURRENT);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
		this.onCellItemClick = onCellItemClick;
	}

	/** The month offset months from this one: its title, the week days and six rows of days. */
	private View monthPage(int offset) {
		Context context = getContext();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, offset);
		int month = day.get(Calendar.MONTH);
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(cell(day.get(Calendar.YEAR) + "年" + (month + 1) + "月"));
		LinearLayout row = row(page);
		for (String w : WEEK) {
			row.addView(cell(w), weight());
		}
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int r = 0; r < 6; r++) {
			row = row(page);
			for (int c = 0; c < 7; c++) {
				TextView cell = cell(day.get(Calendar.MONTH) == month ? "" + day.get(Calendar.DAY_OF_MONTH) : "");
				if (day.get(Calendar.MONTH) == month) {
					final CardGridItem item = new CardGridItem((Calendar) day.clone());
					cell.setTag(item);
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selected != null) {
								selected.setBackgroundColor(Color.TRANSPARENT);
							}
							selected = (TextView) v;
							selected.setBackgroundColor(Color.parseColor("#9cc3e6"));
							if (onCellItemClick != null) {
								onCellItemClick.onCellClick(v, item);
							}
						}
					});
				}
				row.addView(cell, weight());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return page;
	}

	private static LinearLayout row(LinearLayout page) {
		LinearLayout row = new LinearLayout(page.getContext());
		page.addView(row);
		return row;
	}

	private static LinearLayout.LayoutParams weight() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	private TextView cell(String text) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.parseColor("#333333"));
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		return cell;
	}
}
