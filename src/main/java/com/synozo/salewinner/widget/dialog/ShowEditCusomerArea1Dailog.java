/*
 * A dialog fragment that builds one row per group, each with a title and a spinner, and keeps the
 * spinners in a list in the same order as the groups. Index i of that list therefore belongs to
 * groups.get(i), and the OK handler relies on this pairing to turn spinner positions back into
 * option ids. The beans are changed in place and the same list goes to the listener. Cancel
 * dismisses without touching any bean.
 */
package com.synozo.salewinner.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerAreaBean;
import com.synozo.salewinner.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits option groups of a customer: each group shows its title and a choice of its items, starting
 * at its selectedId. "确定" writes the chosen codes into selectedId and hands back the same groups in
 * the same order. The groups are a plain field, so a recreated dialog closes itself.
 */
public class ShowEditCusomerArea1Dailog extends DialogFragment {

	public interface OnButtonOkClickListener {
		void buttonOkClickCallback(List<CustomerAreaBean> items);
	}

	private List<CustomerAreaBean> groups;
	private OnButtonOkClickListener listener;

	public static ShowEditCusomerArea1Dailog newInstance(Context context, List<CustomerAreaBean> items) {
		ShowEditCusomerArea1Dailog dialog = new ShowEditCusomerArea1Dailog();
		// The caller's list is kept by reference, so the selectedId updates made on OK show up in
		// the caller's own beans.
		dialog.groups = items;
		return dialog;
	}

	public void setOnButtonOkClickListener(OnButtonOkClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// After recreation this field is null because it is not held in the arguments;
		// dismissAllowingStateLoss avoids an exception if state has already been saved, and
		// returning null gives the dialog no content.
		if (groups == null) {
			dismissAllowingStateLoss();
			return null;
		}
		View view = inflater.inflate(R.layout.dialog_customer_area, container, false);
		LinearLayout box = UIUtils.findView(view, R.id.area_groups);
		// Filled in the order of groups; the OK handler indexes both lists with the same i.
		final List<Spinner> choices = new ArrayList<Spinner>();
		for (CustomerAreaBean group : groups) {
			View row = inflater.inflate(R.layout.item_area_group, box, false);
			((TextView) UIUtils.findView(row, R.id.area_title)).setText(group.title);
			List<String> names = new ArrayList<String>();
			// Stays 0, the first item, when no option's id equals selectedId or the group has no
			// items.
			int selected = 0;
			if (group.items != null) {
				for (CustomerAreaBean.Option option : group.items) {
					// selected is taken before the name is added, so ids 3, 5, 8 with selectedId 5
					// give position 1. With repeated ids the last match wins.
					if (option.id == group.selectedId) {
						selected = names.size();
					}
					names.add(option.name);
				}
			}
			Spinner spinner = UIUtils.findView(row, R.id.area_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(selected);
			choices.add(spinner);
			box.addView(row);
		}
		view.findViewById(R.id.area_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < groups.size(); i++) {
					CustomerAreaBean group = groups.get(i);
					// An empty spinner answers -1, which the range check below skips, leaving that
					// group's selectedId as it was.
					int position = choices.get(i).getSelectedItemPosition();
					if (group.items != null && position >= 0 && position < group.items.size()) {
						group.selectedId = group.items.get(position).id;
					}
				}
				// The listener is optional; without it the edits still land in the beans.
				if (listener != null) {
					listener.buttonOkClickCallback(groups);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.area_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
