/*
 * A dialog fragment that keeps the reminder's time, type and remark in its arguments through
 * newInstance. onCreateView seeds a date picker, a 24-hour time picker and two radio groups from
 * them. Submit rebuilds the time string from the two pickers and reports two types: the one the
 * dialog opened with, taken from the arguments, and the one now checked. Cancel, or submit with no
 * listener, only dismisses.
 */
package com.synozo.salewinner.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.synozo.salewinner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a reminder: date and time ("yyyy-MM-dd HH:mm"), type 1 message reminder or 2 phone alarm,
 * remark 1 打电话 or 2 约见面. It opens on the reminder given to newInstance.
 */
public class SetClockDialog extends DialogFragment implements View.OnClickListener {

	public interface OnSubmitClickListener {
		void submitClickListener(String time, int beforeType, int newType, int remark);
	}

	private OnSubmitClickListener listener;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private RadioGroup typeGroup, remarkGroup;

	public static SetClockDialog newInstance(String remindTime, int remindType, int remindRemark) {
		SetClockDialog dialog = new SetClockDialog();
		Bundle args = new Bundle();
		// Arguments outlive the fragment being recreated, so the reminder is kept in the Bundle
		// rather than in fields.
		args.putString("remindTime", remindTime);
		args.putInt("remindType", remindType);
		args.putInt("remindRemark", remindRemark);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnSubmitClickListener(OnSubmitClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_set_clock, container, false);
		datePicker = view.findViewById(R.id.clock_date);
		timePicker = view.findViewById(R.id.clock_time);
		timePicker.setIs24HourView(true);
		typeGroup = view.findViewById(R.id.clock_type);
		remarkGroup = view.findViewById(R.id.clock_remark);
		view.findViewById(R.id.clock_submit).setOnClickListener(this);
		view.findViewById(R.id.clock_cancel).setOnClickListener(this);

		// Starts at now and stays there when the time is empty or fails to parse; the parse
		// failure is only printed.
		Calendar c = Calendar.getInstance();
		String time = getArguments().getString("remindTime");
		if (!TextUtils.isEmpty(time)) {
			try {
				// The pattern matches the one onClick formats, so a reminder round-trips through
				// the dialog.
				c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar.MONTH and DatePicker both count months from 0, so no adjustment is needed here.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		// Any value other than 1 checks the second button, including the 0 that getInt returns for
		// a missing key; the remark on the next line follows the same rule.
		typeGroup.check(getArguments().getInt("remindType") == 1 ? R.id.clock_type_1 : R.id.clock_type_2);
		remarkGroup.check(getArguments().getInt("remindRemark") == 1 ? R.id.clock_remark_1 : R.id.clock_remark_2);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clock_submit && listener != null) {
			// DatePicker months start at 0, hence the +1: month 0 prints "01", and hour 9 with
			// minute 5 prints "09:05". %04d pads the year to four digits.
			String time = String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
					datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			// beforeType comes from the arguments, not from the radio group, so it is the type the
			// dialog opened with. The checked buttons map back to 1 or 2 by id, and anything but
			// the first button reads as 2.
			listener.submitClickListener(time, getArguments().getInt("remindType"),
					typeGroup.getCheckedRadioButtonId() == R.id.clock_type_1 ? 1 : 2,
					remarkGroup.getCheckedRadioButtonId() == R.id.clock_remark_1 ? 1 : 2);
		}
		dismiss();
	}
}
