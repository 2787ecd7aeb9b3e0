package com.selrara.fiinote.calendar;

import com.selrara.fiinote.util.InputState;

/**
 * The calendar's pending input is the touch on its month grid and the pictures of the
 * neighbouring months; both are dropped when the month changes or the screen pauses.
 */
final class CalendarInputCallback implements InputState.Callback {
	final CalendarActivity activity;

	CalendarInputCallback(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void stop() {
		if (activity.controller != null)
			activity.controller.views.calendarView.cancelGesture();
	}

	@Override
	public final void clear() {
		activity.bitmapCache.count = 0;
	}

	/**
	 * full re-reads the marks of the month, redraw only draws again.
	 */
	@Override
	public final void refresh(boolean full, boolean redraw) {
		if (activity.controller == null)
			return;
		if (full)
			activity.controller.views.calendarView.reload();
		else if (redraw)
			activity.controller.views.calendarView.invalidate();
	}
}
