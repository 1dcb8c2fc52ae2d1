/*
 * Builds one row of a settings list from XML attributes: an inflated layout with icon, title,
 * subtitle, prompt text, arrow, toggle, an extra-options container and two dividers. Construction
 * looks up the child views, applies the styled attributes to them, then adds the inflated row to
 * this layout. Callers later read the toggle state, fill the extra-options container, or change
 * the prompt text.
 */
package com.synozo.salewinner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synozo.salewinner.R;

public class SettingItemView extends LinearLayout {

	private View item;
	private View itemLay;
	private ImageView itemIcon, itemArrow;
	private TextView itemTitle, itemSubTitle, itemPrompt;
	private View itemArrowLay;
	private ToggleButton itemBox;
	private View itemTop,itemBottom;
	private LinearLayout itemMoreLay;

	/**
	 * The two shorter constructors pass defStyle -1 here, so init runs once per instance whichever
	 * constructor is used.
	 */
	@SuppressLint("NewApi")
	public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SettingItemView(Context context) {
		this(context, null);
	}

	/**
	 * initAttrs writes into the fields initViews fills, so the lookup must come first; the row
	 * joins this layout only after it is fully set up.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		View view = initViews(context);
		initAttrs(context, attrs, defStyle);
		addView(view);
	}

	private View initViews(Context context) {
		// Inflated without a parent, so the root's layout params are dropped and addView gives it
		// LinearLayout's default params, which depend on this layout's orientation.
		item = LayoutInflater.from(context).inflate(R.layout.setting_item_view, null);
		itemLay = item.findViewById(R.id.cItemLay);
		itemIcon = item.findViewById(R.id.cItemIcon);
		itemTitle = item.findViewById(R.id.cItemTitle);
		itemSubTitle = item.findViewById(R.id.cItemSubTitle);
		itemArrowLay = item.findViewById(R.id.cItemArrowLay);
		itemPrompt = item.findViewById(R.id.cItemPrompt);
		itemArrow = item.findViewById(R.id.cItemArrow);
		itemBox = item.findViewById(R.id.cItemBox);
		itemTop = item.findViewById(R.id.cItemTopDivider);
		itemBottom = item.findViewById(R.id.cItemBottomDivider);
		itemMoreLay = item.findViewById(R.id.cItemMoreLay);
		return item;
	}

	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		// With attrs null, as from the one-argument constructor, every read falls back to its
		// default: stock icon and arrow drawables, left icon and arrow shown, toggle hidden, white
		// background, no divider margins, both dividers shown.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
		// Each attribute is read at its index named in R.styleable (SettingItemView_*).
		int iconRes = array.getResourceId(R.styleable.SettingItemView_itemIcon, R.drawable.ic_item_icon);
		boolean isShowLeftIcon = array.getBoolean(R.styleable.SettingItemView_showLeftIcon, true);
		String title = array.getString(R.styleable.SettingItemView_itemTitle);
		String subTitle = array.getString(R.styleable.SettingItemView_itemSubTitle);
		String prompt = array.getString(R.styleable.SettingItemView_itemPrompt);
		int arrowIcon = array.getResourceId(R.styleable.SettingItemView_arrowIcon, R.drawable.ic_right_arrow);
		boolean isShowRightIcon = array.getBoolean(R.styleable.SettingItemView_showRightIcon, true);
		boolean isShowRightBox = array.getBoolean(R.styleable.SettingItemView_showRightBox, false);
		int bgColorRes = array.getResourceId(R.styleable.SettingItemView_itemBackground, android.R.color.white);
		int leftMargin = array.getDimensionPixelSize(R.styleable.SettingItemView_bottomDividerInset, 0);
		int topDividerMargin = array.getDimensionPixelSize(R.styleable.SettingItemView_topDividerMargin, 0);
		boolean showTopDivider = array.getBoolean(R.styleable.SettingItemView_showTopDivider, true);
		boolean showBottomDivider = array.getBoolean(R.styleable.SettingItemView_showBottomDivider, true);
		// Recycled only after every value is read; the TypedArray must not be touched afterwards.
		array.recycle();

		// setBackgroundResource accepts a color resource such as the white default as well as a
		// drawable.
		item.setBackgroundResource(bgColorRes);
		itemIcon.setImageResource(iconRes);
		itemIcon.setVisibility(isShowLeftIcon ? View.VISIBLE : View.GONE);
		// Absent title, subtitle or prompt attributes come back null, which TextView shows as
		// empty text.
		itemTitle.setText(title);
		itemSubTitle.setText(subTitle);
		itemPrompt.setText(prompt);
		itemArrow.setImageResource(arrowIcon);
		// Hides the whole arrow container, not only the arrow image.
		itemArrowLay.setVisibility(isShowRightIcon ? View.VISIBLE : View.GONE);
		itemBox.setVisibility(isShowRightBox ? View.VISIBLE : View.GONE);
		itemTop.setVisibility(showTopDivider ? View.VISIBLE : View.GONE);
		itemBottom.setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);
		
		// The divider becomes 1 px high. These params replace the XML ones: the top divider takes
		// the topDividerMargin margin and the bottom divider takes the bottomDividerInset left inset.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.topMargin = topDividerMargin;
		itemTop.setLayoutParams(params);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params2.leftMargin = leftMargin;
		itemBottom.setLayoutParams(params2);
	}

	/**
	 * Exposes the toggle so callers can set listeners or state; its visibility still comes from
	 * showRightBox.
	 */
	public ToggleButton getItemBox() {
		return itemBox;
	}

	/**
	 * 获得开关按钮的开关状态
	 */
	public boolean isSwitchButtonOpened(){
		// A hidden toggle reads as off whatever its checked state.
		return itemBox.getVisibility() == View.VISIBLE && itemBox.isChecked();
	}
	
	/**
	 * 获得更多选项的父布局
	 */
	public LinearLayout getItemMoreLay() {
		// Container that callers fill with extra option views for this row.
		return itemMoreLay;
	}

	/**
	 * 设置itemPrompt的text
	 */
	public void setItemPrompt(String text) {
		// Replaces any text set from the itemPrompt attribute.
		itemPrompt.setText(text);
	}

}
