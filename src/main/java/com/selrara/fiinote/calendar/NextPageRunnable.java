package com.selrara.fiinote.calendar;

/**
 * Swaps in the next month while the page scrolls out, then puts the page back in place.
 */
final class NextPageRunnable implements Runnable {
	final CalendarActivity activity;

	NextPageRunnable(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.isFinishing())
			return;
		activity.selectNextDate();
		activity.pageView.stopScroll();
		activity.pageView.scrollTo(0, 0);
	}
}
