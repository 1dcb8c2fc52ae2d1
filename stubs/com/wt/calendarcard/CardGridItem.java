/*
 * Stand-in for the CalendarCard widget's day cell (a third-party widget not served by any registry):
 * the day of the month and its date.
 */
package com.wt.calendarcard;

import java.util.Calendar;

public class CardGridItem {

	private final Calendar date;

	CardGridItem(Calendar date) {
		this.date = date;
	}

	public Integer getDayOfMonth() {
		return date.get(Calendar.DAY_OF_MONTH);
	}

	public Calendar getDate() {
		return (Calendar) date.clone();
	}
}
