/*
 * Base for layout-driven dialogs: onCreateDialog inflates the subclass's getDailogLayout, passes
 * the view to initDailogView to bind widgets, then sets it on a BaseDialog-styled Dialog that
 * closes on an outside touch.
 */
package com.synozo.salewinner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.synozo.salewinner.R;

public abstract class BaseFragmentDialog extends DialogFragment {
	private Dialog dialog;
	/**
	 * Null until setOnConfirmListener is called, so subclasses must check it before use, as
	 * CommonDialog does.
	 */
	protected OnCustomerDialogListener confirmListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.BaseDialog, 0);
	}

	public abstract int getDailogLayout();
	public abstract void initDailogView(View view);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity(), R.style.BaseDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getDailogLayout(), null, false);
		initDailogView(view);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	/**
	 * Returns the Dialog kept by onCreateDialog, so it is null before that method runs.
	 */
	@Override
	public Dialog getDialog() {
		return dialog;
	}

	public void setOnConfirmListener(OnCustomerDialogListener confirmListener) {
		this.confirmListener = confirmListener;
	}
}
