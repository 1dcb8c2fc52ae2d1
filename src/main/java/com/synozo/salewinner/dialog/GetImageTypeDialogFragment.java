/*
 * Bottom action sheet offering camera, album and cancel buttons for choosing an image source.
 * Camera and album pass the pressed button to the registered listener, which can tell them apart
 * by id, then close the sheet; cancel only closes it.
 */
package com.synozo.salewinner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.synozo.salewinner.R;

public class GetImageTypeDialogFragment extends DialogFragment {

	private OnActionSheetItemClickListener listener;

	public static GetImageTypeDialogFragment newInstance() {
		return new GetImageTypeDialogFragment();
	}
	
	private String[] items;
	private String selectItem;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BaseActionSheet);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.getimage_type_dialog_view, null, false);
		
		Button btnFromCamera = view.findViewById(R.id.btnFromCamera);
		btnFromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the button only closes the sheet.
				if (listener != null) {
					listener.OnActionSheetItemClick(v);
				}
				GetImageTypeDialogFragment.this.dismiss();
			}
		});

		Button btnFromAlbum = view.findViewById(R.id.btnFromAlbum);
		btnFromAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnActionSheetItemClick(v);
				}
				GetImageTypeDialogFragment.this.dismiss();
			}
		});

		Button btnCancel = view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetImageTypeDialogFragment.this.dismiss();
			}
		});

		dialog.setContentView(view);
		// A touch outside the sheet leaves it open.
		dialog.setCanceledOnTouchOutside(false);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Anchored to the bottom edge and stretched to the display width; the height is left as
		// the style and layout give it.
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		window.setAttributes(lp);
		return dialog;
	}

	/**
	 * Returns the listener, which is null until setOnItemClickListener is called.
	 */
	public OnActionSheetItemClickListener getOnItemClickListener() {
		return listener;
	}

	/**
	 * The click handlers read this field when pressed, so a listener set after the sheet is shown
	 * still takes effect.
	 */
	public void setOnItemClickListener(OnActionSheetItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the caller; the View passed is the pressed camera or album button.
	 */
	public interface OnActionSheetItemClickListener {
		public void OnActionSheetItemClick(View v);
	}

}
