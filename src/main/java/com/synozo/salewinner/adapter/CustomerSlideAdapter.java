/*
 * Binds each Customer into a CustomerSlideView row whose look depends on two flags: valid
 * (available is not 2) and remind (remindType is not 0). Valid rows get normal colours and
 * clickable actions, invalid ones grey icons; rows with a reminder show the strip and, when also
 * valid, blue lines and a tinted background. Clicks go to the fragment, which tells the parts
 * apart by tag: the phone on the call icon, the position on the others.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerBaseDataHelper;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.base.BaseListCustomerSlideFragment;
import com.synozo.salewinner.widget.slidelist.CustomerSlideView;

/**
 * Customer rows of the search results and the overdue list, built like the rows of the customer
 * list: the row actions (call, reminder strip, v_1..v_3) go to the fragment, tagged with the phone
 * or the position; an invalid customer (available 2) keeps only v_3.
 */
public class CustomerSlideAdapter extends FddBaseAdapter<Customer> {

	private final BaseListCustomerSlideFragment fragment;

	public CustomerSlideAdapter(Context context, BaseListCustomerSlideFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerSlideView slideView = (CustomerSlideView) convertView;
		if (slideView == null) {
			slideView = new CustomerSlideView(mContext);
			slideView.setContentView(LayoutInflater.from(mContext).inflate(R.layout.item_customer_content, null));
			// Only a new row gets the listener; the fragment, as OnSlideListener, hears that row's
			// slides from then on.
			slideView.setOnSlideListener(fragment);
		}
		Resources res = mContext.getResources();
		Customer item = getItem(position);
		// Links the customer to the row now showing it, so code holding the item can reach its
		// view; a recycled row is re-linked on each bind.
		item.slideView = slideView;
		// A recycled row may still be slid open from its former item, so it is closed before
		// reuse.
		slideView.shrink();
		boolean valid = item.available != 2;

		text(slideView, R.id.txt_cutomer_name, item.name).setTextColor(res.getColor(valid ? R.color.font_color_444 : R.color.font_color_666));
		text(slideView, R.id.txt_sex, item.sex == 1 ? "女士" : "先生").setTextColor(res.getColor(valid ? R.color.font_color_999 : R.color.font_color_666));
		text(slideView, R.id.txt_phone, item.phone);
		text(slideView, R.id.txt_visit_first_time, "首访：" + item.addTime);
		text(slideView, R.id.txt_visit_time, "回访：" + item.followTime);
		CustomerBaseDataHelper helper = new CustomerBaseDataHelper(mContext);
		// Empty parts still leave their spaces: budget 0, a house type and no project give "
		// <type> ", shown as is; only when all three are empty is the trimmed text empty and 不限
		// shown.
		String purpose = (item.buyBudget != 0 ? helper.getBudget(item.buyBudget) : "") + " "
				+ (item.buyHouseType != 0 ? helper.getHourseType(item.buyHouseType) : "") + " "
				+ (TextUtils.isEmpty(item.projectName) ? "" : item.projectName);
		text(slideView, R.id.txt_purpose, "意向：" + (TextUtils.isEmpty(purpose.trim()) ? "不限" : purpose));

		ImageView type = slideView.findViewById(R.id.img_cutomer_type);
		int level = item.intentionLevel;
		type.setVisibility(level >= 1 && level <= 3 ? View.VISIBLE : View.GONE);
		if (level >= 1 && level <= 3) {
			// Level 1..3 picks index level - 1, so level 2 gives the b icon, in its outdate form
			// for an invalid customer; other levels hide the icon and skip this.
			type.setImageResource(valid ? new int[] { R.drawable.img_customer_type_a, R.drawable.img_customer_type_b,
					R.drawable.img_customer_type_c }[level - 1] : new int[] { R.drawable.img_customer_type_a_outdate,
					R.drawable.img_customer_type_b_outdate, R.drawable.img_customer_type_c_outdate }[level - 1]);
		}
		ImageView hourse = slideView.findViewById(R.id.img_hourse);
		hourse.setVisibility(item.intentionType == 3 ? View.VISIBLE : View.GONE);
		hourse.setImageResource(valid ? R.drawable.img_customer_type_hourse_normal : R.drawable.img_customer_type_hourse_disable);

		ImageView operate = slideView.findViewById(R.id.img_operate);
		operate.setImageResource(valid ? R.drawable.img_tel_enable : R.drawable.img_tel_disable);
		operate.setOnClickListener(valid ? fragment : null);
		operate.setTag(item.phone);
		((ImageView) slideView.findViewById(R.id.img_alert_clock)).setImageResource(valid ? R.drawable.img_alert_clock_enable
				: R.drawable.img_alert_clock_disable);
		((ImageView) slideView.findViewById(R.id.img_1)).setImageResource(valid ? R.drawable.icon_visit_normal : R.drawable.icon_visit_disable);
		((ImageView) slideView.findViewById(R.id.img_2)).setImageResource(item.remindType == 0
				? (valid ? R.drawable.icon_alert_normal : R.drawable.icon_alert_diable)
				: (valid ? R.drawable.icon_alert_cancel : R.drawable.icon_alert_cancel_diable));
		((ImageView) slideView.findViewById(R.id.img_3)).setImageResource(valid ? R.drawable.icon_status_2 : R.drawable.icon_status_1);
		text(slideView, R.id.txt_2, item.remindType == 0 ? "提醒" : "取消提醒");
		// The label shows the opposite of the current state: 无效 on a valid row, 有效 on an invalid
		// one.
		text(slideView, R.id.txt_3, valid ? "无效" : "有效");
		action(slideView, R.id.v_1, valid, position);
		action(slideView, R.id.v_2, valid, position);
		// v_3 stays clickable even for an invalid customer, the one action such a row keeps.
		action(slideView, R.id.v_3, true, position);

		// The reminder strip shows for any reminder; only a valid customer's strip is clickable.
		boolean remind = item.remindType != 0;
		View alert = slideView.findViewById(R.id.v_alert_content);
		slideView.findViewById(R.id.view2).setVisibility(remind ? View.VISIBLE : View.GONE);
		alert.setVisibility(remind ? View.VISIBLE : View.GONE);
		alert.setBackgroundColor(res.getColor(valid ? R.color.bg_customer_alert : R.color.white));
		// The strip is clickable only when valid and remind are both true; otherwise its listener
		// is cleared, which a recycled row needs.
		action(slideView, R.id.v_alert_content, valid && remind, position);
		text(slideView, R.id.txt_alert_time, "提醒：" + item.remindTime).setTextColor(res.getColor(valid ? R.color.font_color_444
				: R.color.font_color_666));
		text(slideView, R.id.txt_alert_content, item.remindRemark == 1 ? "打电话" : item.remindRemark == 2 ? "约见面" : "");
		int line = res.getColor(valid && remind ? R.color.line_color_blue : R.color.line_color);
		slideView.view_top.setBackgroundColor(line);
		slideView.view_bottom.setBackgroundColor(line);
		slideView.findViewById(R.id.v_item_content).setBackgroundColor(res.getColor(valid && remind ? R.color.font_color_eff
				: R.color.white));
		return slideView;
	}

	/**
	 * Returns the view so callers can chain a colour change onto the new text.
	 */
	private static TextView text(View row, int id, String text) {
		TextView view = row.findViewById(id);
		view.setText(text);
		return view;
	}

	/**
	 * The position tag is always set, but the listener only when enabled; passing null removes one
	 * left by an earlier item in this row.
	 */
	private void action(View row, int id, boolean enabled, int position) {
		View view = row.findViewById(id);
		view.setOnClickListener(enabled ? fragment : null);
		view.setTag(position);
	}
}
