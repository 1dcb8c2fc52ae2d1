/*
 * A week-report dialog that reuses DayPickerDialog's layout, time seeding and button handling. It
 * also shows the report_week number picker. It overrides onSubmit to report the weekday name with
 * the time. Because onSubmit is overridden without calling super, only this class's own listener
 * hears the result.
 */
package com.synozo.salewinner.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.synozo.salewinner.R;

/**
 * Picks the day of the week and the time ("HH:mm") the week report is made; it opens on the
 * arguments "date" (1 = 周日 … 7 = 周六) and "time".
 */
public class WeekPickerDialog extends DayPickerDialog {

	public interface OnSelectDateListener {
		void OnSelectDateCallback(String week, String time);
	}

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private OnSelectDateListener listener;
	private NumberPicker weekPicker;

	public void setOnSelectDateListener(OnSelectDateListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass inflates the layout and sets the time; the week picker in that layout is
		// made visible here.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		weekPicker = view.findViewById(R.id.report_week);
		weekPicker.setVisibility(View.VISIBLE);
		// Values run 1 to 7 and map to WEEK[value - 1], so 2 shows "周一".
		weekPicker.setMinValue(1);
		weekPicker.setMaxValue(WEEK.length);
		weekPicker.setDisplayedValues(WEEK);
		weekPicker.setValue(getArguments().getInt("date"));
		return view;
	}

	@Override
	protected void onSubmit(String time) {
		if (listener != null) {
			// The minus one turns the picker's 1-based value into an array index; value 7 gives
			// "周六".
			listener.OnSelectDateCallback(WEEK[weekPicker.getValue() - 1], time);
		}
	}
}
