package com.selrara.fiinote.calendar;

/**
 * Swaps in the previous month while the page scrolls out, then puts the page back in place.
 */
final class PreviousPageRunnable implements Runnable {
	final CalendarActivity activity;

	PreviousPageRunnable(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.isFinishing())
			return;
		activity.selectPreviousDate();
		activity.pageView.stopScroll();
		activity.pageView.scrollTo(0, 0);
	}
}
