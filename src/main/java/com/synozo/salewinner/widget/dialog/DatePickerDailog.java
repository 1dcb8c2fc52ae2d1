/*
 * A dialog fragment whose start date travels in its arguments under "date", written by newInstance
 * and read back in onCreateView. One SimpleDateFormat both parses that argument and formats the
 * answer, so both use the same pattern. The OK handler reads the picker, passes the formatted day
 * to the optional listener and then dismisses. Cancel only dismisses.
 */
package com.synozo.salewinner.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.synozo.salewinner.R;
import com.synozo.salewinner.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date, starting at the one given ("yyyy-MM-dd") or today when it is empty or not a date,
 * and reports it as "yyyy-MM-dd".
 */
public class DatePickerDailog extends DialogFragment {

	public interface OnSelectDateListener {
		void OnSelectDateCallback(String date);
	}

	private OnSelectDateListener listener;

	public static DatePickerDailog newInstance(String currentDate) {
		DatePickerDailog dialog = new DatePickerDailog();
		Bundle args = new Bundle();
		// Arguments outlive the fragment being recreated, so the start date is kept in the Bundle
		// rather than in a field.
		args.putString("date", currentDate);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnSelectDateListener(OnSelectDateListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the dialog's content is set up; it drops the title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
		// The fixed locale makes the output independent of the device's locale.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		try {
			// A missing key gives "", which parse rejects with a ParseException, so day keeps the
			// current date.
			day.setTime(format.parse(getArguments().getString("date", "")));
		} catch (ParseException e) {
			// not a date yet: start at today
		}
		final DatePicker picker = UIUtils.findView(view, R.id.date_picker);
		// Calendar.MONTH and DatePicker both count months from 0, so the month passes across
		// unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		view.findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				// The calendar starts at now, so it keeps the current time of day, but the pattern
				// prints only the date; a picker month of 0 prints as "01".
				picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				// With no listener, OK only closes the dialog.
				if (listener != null) {
					listener.OnSelectDateCallback(format.format(picked.getTime()));
				}
				dismiss();
			}
		});
		view.findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
