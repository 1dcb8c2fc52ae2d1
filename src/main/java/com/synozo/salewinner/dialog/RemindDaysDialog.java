package com.synozo.salewinner.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.synozo.salewinner.widget.dialog.ActionSheetDailog;

/**
 * Picks how many days before a customer's birthday to be reminded; row n is n days. It opens on the
 * argument "remindDay".
 */
public class RemindDaysDialog extends ActionSheetDailog {

	public interface OnItemClickListener {
		void onItemClick(int sectionPos);
	}

	private static final int MAX_DAYS = 7;

	public void setOnItemClickListener(final OnItemClickListener listener) {
		setOnItemClickListener(new OnItemSelectListener() {
			@Override
			public void itemSelectListener(int position) {
				listener.onItemClick(position);
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] days = new String[MAX_DAYS + 1];
		for (int i = 0; i <= MAX_DAYS; i++) {
			days[i] = i == 0 ? "生日当天通知" : "提前" + i + "天通知";
		}
		getArguments().putStringArray("items", days);
		setSelectItem(getArguments().getInt("remindDay"));
		return super.onCreateDialog(savedInstanceState);
	}
}
