/*
 * Builds its own Dialog in the BaseActionSheet style, puts the inflated list layout in it, and
 * then pins the window to the bottom edge at full screen width. The adapter and both listeners are
 * read only while onCreateDialog runs, so they must be set before the sheet is shown.
 */
package com.synozo.salewinner.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.synozo.salewinner.R;

/**
 * A sheet at the bottom listing the adapter's rows. A row tap goes to the item listener, which
 * dismisses the sheet; the cancel button closes it and is also passed to the click listener.
 */
public class BottomDialogFragment extends DialogFragment {

	/**
	 * Plain fields, not kept in the arguments or in the saved state, so only the instance they
	 * were set on has them.
	 */
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private View.OnClickListener onClickListener;

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BaseActionSheet);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_list, null, false);
		ListView list = view.findViewById(R.id.bottom_dialog_list);
		// A null adapter leaves the list empty, and a null item listener makes rows ignore taps.
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
		view.findViewById(R.id.bottom_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the click listener runs with the sheet already closing;
				// the listener is optional.
				dismiss();
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		dialog.setContentView(view);
		// Gravity BOTTOM together with MATCH_PARENT width turns the dialog into a sheet across the
		// whole width, and setAttributes is needed for the changed copy to take effect.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}
}
