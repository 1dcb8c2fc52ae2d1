/*
 * Stand-in for the CalendarCard widget's cell listener (a third-party widget not served by any registry).
 */
package com.wt.calendarcard;

import android.view.View;

public interface OnCellItemClick {

	void onCellClick(View v, CardGridItem item);
}
