package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1, sent by scheduleRefresh, rebuilds the calendar and the day list.
 */
final class RefreshHandler extends Handler {
	final CalendarController controller;

	RefreshHandler(CalendarController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 1 && !controller.activity.isFinishing())
			controller.refresh();
	}
}
