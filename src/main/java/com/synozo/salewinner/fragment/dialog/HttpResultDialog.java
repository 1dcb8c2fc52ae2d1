/*
 * Builds the message box in onCreateView and leaves the dialog itself at its default. Whether one
 * or two buttons show depends on devideVisible at the time the view is created, so it must be set
 * before showing. Both buttons share one listener, so the clicked view passed to it is the only
 * way to tell them apart.
 */
package com.synozo.salewinner.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.synozo.salewinner.R;

/**
 * A message box with one or two buttons. Texts come from the arguments "titleTag", "messageTag",
 * "okTag" and "cancelTag"; a click on either button goes to the listener, which dismisses it.
 */
public class HttpResultDialog extends DialogFragment {

	/**
	 * False by default: only the ok button shows, and the cancel button and the divider are
	 * removed from the layout.
	 */
	private boolean devideVisible = false;
	private View.OnClickListener onClickListener;

	public void setDevideVisible(boolean devideVisible) {
		this.devideVisible = devideVisible;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called here because the dialog has no content yet; the feature can no longer be
		// requested once content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.http_result_dialog, container, false);
		// Without arguments every text read below is null, which the TextViews show as empty.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		TextView title = view.findViewById(R.id.http_result_title);
		String titleText = args.getString("titleTag");
		// Both a missing title and an empty one hide the title view instead of leaving a blank
		// line.
		if (TextUtils.isEmpty(titleText)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleText);
		}
		((TextView) view.findViewById(R.id.http_result_message)).setText(args.getString("messageTag"));
		Button ok = view.findViewById(R.id.http_result_ok);
		ok.setText(args.getString("okTag"));
		// No dismiss is set up here, so with a null listener the button does nothing.
		ok.setOnClickListener(onClickListener);
		Button cancel = view.findViewById(R.id.http_result_cancel);
		if (devideVisible) {
			cancel.setText(args.getString("cancelTag"));
			cancel.setOnClickListener(onClickListener);
		} else {
			cancel.setVisibility(View.GONE);
			// The divider goes with the cancel button, so no line is left beside a single button.
			view.findViewById(R.id.http_result_devide).setVisibility(View.GONE);
		}
		return view;
	}
}
