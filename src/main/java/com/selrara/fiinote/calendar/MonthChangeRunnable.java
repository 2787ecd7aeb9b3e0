package com.selrara.fiinote.calendar;

import com.selrara.fiinote.util.DateFormatter;

/**
 * Loads another month, unless the month shown is no longer the one (cx, cy) it was posted from.
 */
final class MonthChangeRunnable implements Runnable {
	final CalendarActivity activity;
	final int year, month, day, cx, cy;

	MonthChangeRunnable(CalendarActivity activity, int year, int month, int day, int cx, int cy) {
		this.activity = activity;
		this.year = year;
		this.month = month;
		this.day = day;
		this.cx = cx;
		this.cy = cy;
	}

	@Override
	public final void run() {
		if (activity.isFinishing() || activity.controller.views.year != cx || activity.controller.views.month != cy)
			return;
		// month is 0-based here and toDateKey takes it 1-based
		activity.controller.selectDate(DateFormatter.toDateKey(year, month + 1, day), false);
	}
}
