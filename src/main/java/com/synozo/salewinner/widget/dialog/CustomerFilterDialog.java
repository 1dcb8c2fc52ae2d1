/*
 * Builds one titled RadioGroup per filter group each time it is shown and collects the groups in
 * choices, in the same order as filters. On confirm it copies each checked button's id tag back
 * into the matching bean. The beans are changed in place, so the caller's list holds the result
 * even when no customers fragment is found. filters must be assigned between newInstance and
 * showing.
 */
package com.synozo.salewinner.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerAreaBean;
import com.synozo.salewinner.bean.CustomerFilterBean;
import com.synozo.salewinner.ui.customer.CustomersFragment;
import com.synozo.salewinner.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter of the customer list: each group shows its title and its items, the one of its id checked.
 * "重置" checks 不限 (0) in every group; "确定" writes the checked ids into the groups and reloads
 * the customers fragment of the host. The groups are a plain field, so a recreated dialog closes
 * itself.
 */
public class CustomerFilterDialog extends DialogFragment {

	public List<CustomerFilterBean> filters;

	public static CustomerFilterDialog newInstance() {
		return new CustomerFilterDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the dialog's content is set, which happens after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (filters == null) {
			// Without groups there is nothing to show, so the dialog closes at once.
			dismissAllowingStateLoss();
			return null;
		}
		View view = inflater.inflate(R.layout.dialog_customer_area, container, false);
		LinearLayout box = UIUtils.findView(view, R.id.area_groups);
		final List<RadioGroup> choices = new ArrayList<RadioGroup>();
		for (CustomerFilterBean group : filters) {
			View row = inflater.inflate(R.layout.item_filter_group, box, false);
			((TextView) UIUtils.findView(row, R.id.filter_title)).setText(group.title);
			RadioGroup items = UIUtils.findView(row, R.id.filter_items);
			for (int i = 0; group.items != null && i < group.items.size(); i++) {
				CustomerAreaBean.Option option = group.items.get(i);
				RadioButton item = new RadioButton(getActivity());
				item.setText(option.name);
				// The tag holds the option id as an Integer, read back by reset and confirm.
				item.setTag(option.id);
				// Added already checked, the button becomes the group's checked one; RadioGroup
				// gives each added button an id for check and getCheckedRadioButtonId.
				item.setChecked(option.id == group.id);
				items.addView(item);
			}
			choices.add(items);
			box.addView(row);
		}
		Button reset = UIUtils.findView(view, R.id.area_cancel);
		reset.setText("重置");
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (RadioGroup items : choices) {
					// findViewWithTag compares with equals, so the Integer 0 finds the 不限 option;
					// a group without one keeps its choice.
					View none = items.findViewWithTag(0);
					if (none != null) {
						items.check(none.getId());
					}
				}
			}
		});
		view.findViewById(R.id.area_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < filters.size(); i++) {
					RadioGroup items = choices.get(i);
					// With nothing checked the id is -1, no view is found and the group's id
					// becomes 0.
					View checked = items.findViewById(items.getCheckedRadioButtonId());
					filters.get(i).id = checked == null ? 0 : (Integer) checked.getTag();
				}
				// The fragment is looked up by tag in the host activity; if it is absent, only the
				// beans change.
				CustomersFragment list = (CustomersFragment) getActivity().getSupportFragmentManager()
						.findFragmentByTag("customers_fragment_tag");
				if (list != null) {
					list.filterChangeReload(filters);
				}
				dismiss();
			}
		});
		return view;
	}
}
