package com.selrara.fiinote.calendar;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * In landscape the month panel flies in above everything; when it lands it moves into the
 * calendar container, where showPanel puts it directly without animation.
 */
final class PanelAnimationListener implements Animation.AnimationListener, Runnable {
	final CalendarController controller;
	final MonthBar panel;

	PanelAnimationListener(CalendarController controller, MonthBar panel) {
		this.controller = controller;
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The hierarchy may not change inside the animation callback
		panel.post(this);
	}

	@Override
	public final void run() {
		if (panel.getParent() != controller.activity.tabModeLayout)
			return;
		((ViewGroup) panel.getParent()).removeView(panel);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		controller.views.calendarContainer.addView(panel);
	}
}
