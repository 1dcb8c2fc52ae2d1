package com.synozo.salewinner.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.fragment.dialog.BottomDialogFragment;

/**
 * A sheet at the bottom with one row per item; the selected item is shown in blue. A tap reports
 * the row's position and closes the sheet.
 */
public class ActionSheetDailog extends BottomDialogFragment {

	public interface OnItemSelectListener {
		void itemSelectListener(int position);
	}

	private int selectItem = -1;

	public static ActionSheetDailog newInstance(String[] items) {
		ActionSheetDailog dialog = new ActionSheetDailog();
		Bundle args = new Bundle();
		args.putStringArray("items", items);
		dialog.setArguments(args);
		return dialog;
	}

	/** May be called before the sheet is built; it is applied when the rows are made. */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public void setOnItemClickListener(final OnItemSelectListener listener) {
		setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				listener.itemSelectListener(position);
				dismiss();
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_sheet_row, getArguments().getStringArray("items")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(getResources().getColor(position == selectItem ? R.color.main_blue : R.color.text_dark));
				return row;
			}
		});
		return super.onCreateDialog(savedInstanceState);
	}
}
