package com.selrara.fiinote.calendar.month;

import com.selrara.fiinote.calendar.CalendarActivity;

/**
 * Steps the calendar a month back or ahead by scrolling the page, within the years the calendar
 * shows (1900 to 2100).
 */
public final class MonthSelector {
	private static final int FIRST_YEAR = 1900;
	private static final int LAST_YEAR = 2100;

	private final CalendarActivity activity;

	public MonthSelector(CalendarActivity activity) {
		this.activity = activity;
	}

	public final boolean hasPrevious() {
		return activity.controller != null && (activity.controller.views.year > FIRST_YEAR || activity.controller.views.month > 0);
	}

	public final boolean hasNext() {
		return activity.controller != null && (activity.controller.views.year < LAST_YEAR || activity.controller.views.month < 11);
	}

	public final void showPrevious() {
		if (hasPrevious())
			activity.scrollToPreviousPage();
	}

	public final void showNext() {
		if (hasNext())
			activity.scrollToNextPage();
	}
}
