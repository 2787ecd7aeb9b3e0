package com.selrara.fiinote.calendar;

import android.view.View;

/**
 * Called after the calendar's settings changed: applies the template and colours again.
 */
final class SettingsListener implements View.OnClickListener {
	final CalendarController controller;

	SettingsListener(CalendarController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View view) {
		controller.applyTheme();
		controller.refresh();
	}
}
