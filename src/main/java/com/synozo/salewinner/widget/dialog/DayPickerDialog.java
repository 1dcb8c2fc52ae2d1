/*
 * A dialog fragment showing a 24-hour time picker, seeded from the "time" argument that the caller
 * supplies. Both buttons go to one onClick. Submit formats the picker as zero-padded HH:mm and
 * hands it to onSubmit, which subclasses override to report more. Either button then dismisses.
 */
package com.synozo.salewinner.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TimePicker;

import com.synozo.salewinner.R;

/**
 * Picks the time of day ("HH:mm") the day report is made; it opens on the argument "time".
 */
public class DayPickerDialog extends DialogFragment implements View.OnClickListener {

	public interface OnSelectDateListener {
		void OnSelectDateCallback(String time);
	}

	private OnSelectDateListener listener;
	private TimePicker timePicker;

	public void setOnSelectDateListener(OnSelectDateListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_report_time, container, false);
		timePicker = view.findViewById(R.id.report_time);
		timePicker.setIs24HourView(true);
		// A missing or empty value leaves the picker at its own default time.
		String time = getArguments().getString("time");
		if (!TextUtils.isEmpty(time)) {
			// Expects hours and minutes around one colon; "07:05" gives hour 7 and minute 5,
			// because Integer.valueOf drops the leading zero.
			String[] hm = time.split(":");
			timePicker.setCurrentHour(Integer.valueOf(hm[0]));
			timePicker.setCurrentMinute(Integer.valueOf(hm[1]));
		}
		view.findViewById(R.id.report_time_submit).setOnClickListener(this);
		view.findViewById(R.id.report_time_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.report_time_submit) {
			// %02d pads both fields, so 7 and 5 become "07:05", the same shape the argument is
			// parsed from.
			onSubmit(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
		}
		// Reached by both buttons, so cancel closes without calling onSubmit.
		dismiss();
	}

	/** Hands the picked time on. */
	protected void onSubmit(String time) {
		// Without a listener the picked time is dropped.
		if (listener != null) {
			listener.OnSelectDateCallback(time);
		}
	}
}
