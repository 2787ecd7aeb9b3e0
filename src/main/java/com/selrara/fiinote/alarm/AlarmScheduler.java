package com.selrara.fiinote.alarm;

import android.os.Handler;

import com.selrara.fiinote.calendar.CalendarActivity;

/**
 * While the calendar is in front, refreshes its day list at every full minute, so alarms that
 * have rung and the current hour show as they are now.
 */
public final class AlarmScheduler implements Runnable {
	private final CalendarActivity activity;
	private final Handler handler = new Handler();
	private boolean running;

	public AlarmScheduler(CalendarActivity activity) {
		this.activity = activity;
	}

	public final void start() {
		running = true;
		handler.removeCallbacks(this);
		postNext();
	}

	public final void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	private void postNext() {
		long now = System.currentTimeMillis();
		handler.postDelayed(this, 60000 - now % 60000);
	}

	@Override
	public final void run() {
		if (!running)
			return;
		if (activity.controller != null && !activity.isFinishing())
			activity.controller.refresh();
		postNext();
	}
}
