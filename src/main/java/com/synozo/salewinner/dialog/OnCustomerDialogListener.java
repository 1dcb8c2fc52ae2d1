package com.synozo.salewinner.dialog;

import com.synozo.salewinner.bean.DialogBean;

/**
 * Called when the confirm (or single) button of a CommonDialog is pressed.
 */
public interface OnCustomerDialogListener {
	void doAction(DialogBean dialogBean);
}
