package com.synozo.salewinner.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synozo.salewinner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved e-mail addresses (the comma-joined content); a pick opens the calendar to send that
 * day's sign-ins to it. The button, through the confirm listener, adds a new address.
 */
public class HistoryEmailDialog extends CommonDialog {

	/** A new dialog each time, so it can open while another one is showing. */
	public static HistoryEmailDialog getInstance(boolean hasTitle, String title, String content, boolean singleBtn,
			String leftBtn, String rightBtn) {
		initData(hasTitle, title, content, singleBtn, leftBtn, rightBtn);
		HistoryEmailDialog dialog = new HistoryEmailDialog();
		Bundle args = new Bundle();
		args.putString("emails", content);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void initDailogView(View view) {
		super.initDailogView(view);
		final List<String> emails = new ArrayList<String>();
		for (String email : getArguments().getString("emails", "").split(",")) {
			if (!TextUtils.isEmpty(email)) {
				emails.add(email);
			}
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_sheet_row, emails));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CalenderDialog calendarDialog = new CalenderDialog();
				Bundle bundle = new Bundle();
				bundle.putString("emailAddr", emails.get(position));
				calendarDialog.setArguments(bundle);
				calendarDialog.show(getFragmentManager(), "calendar");
				dismissAllowingStateLoss();
			}
		});
		replaceContent(list);
	}
}
