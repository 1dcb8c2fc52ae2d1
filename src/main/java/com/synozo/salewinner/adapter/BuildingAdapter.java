/*
 * Shows each followed building with its order, project name and status label, plus a signing line
 * for status 6, and makes every row open the edit screen. The caller sets customerId before any
 * tap, since the click copies it into the extras; the result returns to the fragment's
 * onActivityResult with request code 2 and the row's position.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.BuildingBean;
import com.synozo.salewinner.ui.customer.AddFocusBuildingActivity;
import com.synozo.salewinner.utils.UIUtils;

/**
 * The customer's focus buildings. A tap on a row opens it in AddFocusBuildingActivity for editing,
 * started through the fragment with request code 2.
 */
public class BuildingAdapter extends FddBaseAdapter<BuildingBean> {

	/**
	 * Set from outside; each click reads its value at click time for the customer_id extra.
	 */
	public String customerId;
	private final Fragment fragment;

	public BuildingAdapter(Context context, Fragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_focus_building, parent, false);
		}
		final BuildingBean room = getItem(position);
		((TextView) UIUtils.findView(convertView, R.id.building_sort)).setText("关注" + room.getSort());
		((TextView) UIUtils.findView(convertView, R.id.building_name)).setText(room.getProjectName());
		// Statuses outside 1..6, such as 0 on an unset bean, get no label instead of reading past
		// the array; status 3 reads STATUS[2].
		String status = room.getStatus() >= 1 && room.getStatus() <= 6 ? BottomDialogAdapter.STATUS[room.getStatus() - 1] : "";
		((TextView) UIUtils.findView(convertView, R.id.building_status)).setText(status);
		TextView sign = UIUtils.findView(convertView, R.id.building_sign);
		// Visibility is set on every bind, so a recycled row from a signed building does not keep
		// the line showing.
		sign.setVisibility(room.getStatus() == 6 ? View.VISIBLE : View.GONE);
		sign.setText(signText(room));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddFocusBuildingActivity.class);
				intent.putExtra("focus_code", 2);
				intent.putExtra("focus_room", room);
				intent.putExtra("focus_position", position);
				intent.putExtra("customer_id", customerId);
				fragment.startActivityForResult(intent, 2);
			}
		});
		return convertView;
	}

	/** The signing details that are filled in, e.g. "房号 3-201  户型 三居  面积 89.5㎡". */
	private static String signText(BuildingBean room) {
		// Empty strings and a zero area, price or commission count as not filled in and are
		// skipped; a building with none of them gives an empty string.
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(room.getQianyueHouseNum())) {
			text.append("房号 ").append(room.getQianyueHouseNum()).append("  ");
		}
		if (!TextUtils.isEmpty(room.getQianyueHouseType())) {
			text.append("户型 ").append(room.getQianyueHouseType()).append("  ");
		}
		if (room.getQianyueHouseArea() != 0) {
			text.append("面积 ").append(room.getQianyueHouseArea()).append("㎡  ");
		}
		if (room.getQianyueHousePrice() != 0) {
			text.append("价格 ").append(room.getQianyueHousePrice()).append("万  ");
		}
		if (room.getCommission() != 0) {
			text.append("佣金 ").append(room.getCommission()).append("元");
		}
		// Each part ends in spaces, so trim drops the tail after the last one; a double prints as
		// Java formats it, so an area of 120 shows as 120.0.
		return text.toString().trim();
	}
}
