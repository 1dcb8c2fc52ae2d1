/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and draws the
 * underline, sliding indicator, dividers and badges itself in onDraw. setViewPager must come after
 * the pager's adapter is set; it rebuilds the tabs. The pager's scroll callbacks feed
 * currentPosition and currentOffset, which onDraw reads to place the indicator. Style setters
 * either restyle the tabs or just redraw.
 */
package com.synozo.salewinner.widget.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synozo.salewinner.utils.AndroidUtils;

/**
 * Tabs over a ViewPager, titled by its adapter's page titles. A tap shows that page; the current
 * tab's title takes the selected colour and the indicator under it follows the paging. With icons,
 * each tab shows its unread count (setMsgCount) as a badge beside its title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Horizontal padding of each title, also the gap left above and below each divider.
	 */
	private final int tabPadding = AndroidUtils.dip2px(getContext(), 12);
	private final int badgeRadius = AndroidUtils.dip2px(getContext(), 8);

	private ViewPager pager;
	private int currentPosition;
	private float currentOffset;
	private boolean shouldExpand;
	private boolean withIcon;
	private int[] msgCounts;

	/**
	 * Title size in pixels; it also sets how far above centre the badges sit.
	 */
	private int textSize = AndroidUtils.dip2px(getContext(), 14);
	private int textColor = Color.DKGRAY;
	private int selectedTextColor = Color.DKGRAY;
	/**
	 * Colours and sizes start at 0, so the underline, indicator and dividers are transparent or
	 * zero-height until their setters run.
	 */
	private int tabBackground;
	private int dividerColor;
	private int underlineColor;
	private int underlineHeight;
	private int indicatorColor;
	private int indicatorHeight;
	private int indicatorPadding;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's width when the titles are narrower, which lets
		// expanded tabs share the width.
		setFillViewport(true);
		// Without this a ViewGroup skips onDraw, and nothing drawn there would appear.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes one tab a page of the pager's adapter, which must be set already. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Position is the page at the left edge, and positionOffset is how far, from 0 to
				// 1, the next page has come in.
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles();
				View tab = tabsContainer.getChildAt(position);
				// Centres the selected tab: strip width 720, tab left 600 and tab width 160 scroll
				// to 600 - 280 = 320.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		// Drops the tabs of an earlier call before one tab per page is added.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a tab selects its page; the listener above then restyles the tabs
					// and scrolls.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		currentPosition = pager.getCurrentItem();
		// Colours the pager's current tab before any page is selected.
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Width 0 with weight 1 gives every tab an equal share; otherwise each tab is as wide
			// as its title plus padding.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(tabBackground);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Before setViewPager there is no pager, so every title takes the plain colour.
			tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the whole tab row, so it scrolls with the tabs.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		// While paging, the indicator slides from the current tab toward the next one.
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Example: current tab spanning 0 to 100, next tab 100 to 260 and offset 0.5 give an
		// indicator from 50 to 180.
		if (currentOffset > 0 && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left + indicatorPadding, height - indicatorHeight, right - indicatorPadding, height, paint);

		paint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last.
		for (int i = 0; i < count - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, tabPadding, x, height - tabPadding, paint);
		}

		if (withIcon && msgCounts != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(badgeRadius * 1.4f);
			for (int i = 0; i < count && i < msgCounts.length; i++) {
				if (msgCounts[i] > 0) {
					TextView t = (TextView) tabsContainer.getChildAt(i);
					// Half of the tab's left plus right plus title width is the title's right end;
					// one radius more puts the badge's left edge there.
					float cx = (t.getLeft() + t.getRight() + t.getPaint().measureText(t.getText().toString())) / 2 + badgeRadius;
					// Integer halves: height 96 and text size 42 put the badge centre at 48 - 21 =
					// 27.
					float cy = height / 2 - textSize / 2;
					paint.setColor(Color.RED);
					canvas.drawCircle(cx, cy, badgeRadius, paint);
					paint.setColor(Color.WHITE);
					// Counts above 99 read 99+; a baseline half a radius below centre roughly
					// centres the digits vertically.
					canvas.drawText(msgCounts[i] > 99 ? "99+" : String.valueOf(msgCounts[i]), cx, cy + badgeRadius / 2, paint);
				}
			}
		}
	}

	/** Tabs with an unread badge (see setMsgCount). */
	public void setWithIcon(boolean withIcon) {
		this.withIcon = withIcon;
		invalidate();
	}

	/** The unread count of each tab, by tab index; 0 shows no badge. */
	public void setMsgCount(int[] counts) {
		this.msgCounts = counts;
		invalidate();
	}

	/** Tabs share the whole width equally instead of taking their titles' widths. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int color) {
		this.dividerColor = color;
		invalidate();
	}

	/** Title size in pixels. */
	public void setTextSize(int px) {
		this.textSize = px;
		updateTabStyles();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		this.underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		this.indicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	/** The indicator's inset on each side of its tab, given as a dimension resource. */
	public void setIndicatorPadding(int dimenResId) {
		this.indicatorPadding = getResources().getDimensionPixelSize(dimenResId);
		invalidate();
	}

	public void setSelectedTextColorResource(int resId) {
		this.selectedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		this.textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/** A drawable resource behind each tab; 0 for none. */
	public void setTabBackground(int resId) {
		this.tabBackground = resId;
		updateTabStyles();
	}
}
