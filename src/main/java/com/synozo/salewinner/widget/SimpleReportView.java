/*
 * Shows four text values from an inflated layout, one TextView per value, each set through its own
 * setter. The layout is inflated and added to this LinearLayout during construction, so the
 * setters work right after any constructor returns.
 */
package com.synozo.salewinner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synozo.salewinner.R;

public class SimpleReportView extends LinearLayout {

	private TextView xinzengGroup, daikanGroup, yuyueGroup, qianyueGroup;

	/**
	 * The shorter constructors delegate here with defStyle -1, so init runs once per instance.
	 */
	@SuppressLint("NewApi")
	public SimpleReportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SimpleReportView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SimpleReportView(Context context) {
		this(context, null);
	}

	private void init() {
		// Inflated without a parent, so the root's layout params are dropped and addView gives it
		// LinearLayout's default params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_report_view, null);
		xinzengGroup = view.findViewById(R.id.xinzeng_group);
		daikanGroup = view.findViewById(R.id.daikan_group);
		yuyueGroup = view.findViewById(R.id.yuyue_group);
		qianyueGroup = view.findViewById(R.id.qianyue_group);
		addView(view);
	}

	/**
	 * 设置新增text
	 */
	public void setXinZengText(String text) {
		xinzengGroup.setText(text);
	}

	/**
	 * 设置带看text
	 */
	public void setDaiKanText(String text) {
		daikanGroup.setText(text);
	}

	/**
	 * 设置预约text
	 */
	public void setYuYueText(String text) {
		yuyueGroup.setText(text);
	}

	/**
	 * 设置签约text
	 */
	public void setQianYueText(String text) {
		qianyueGroup.setText(text);
	}

}
