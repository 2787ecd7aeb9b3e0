/*
 * Turns raw touches on the page's widgets into taps and long presses. A press released while the
 * view is still pressed calls controller.onClick; for radioIcon and addButton, a press held 520 ms
 * makes PressHandler run the long-press action instead. Every event is consumed.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.topmenu.PressFilter;

final class TouchHandler implements View.OnTouchListener {

	final CalendarController controller;
	private final Handler pressHandler;
	private int pressY;
	boolean longPressFired;

	public TouchHandler(CalendarController controller) {
		this.controller = controller;
		pressHandler = new PressHandler(this);
	}

	@Override
	public final boolean onTouch(View x, MotionEvent event) {

		final int action = event.getAction();
		final int centerY = (int) event.getY();
		final int addX = (int) event.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			pressY = 0;
			longPressFired = false;
			pressHandler.removeMessages(2);
			pressY = centerY;
			// A view that is a PressFilter shows as pressed only when it accepts the event; other
			// views always do.
			if (!(x instanceof PressFilter)
					|| ((PressFilter) x).accept(event)) {
				x.setPressed(true);
			}
			if (x.isPressed() && (x == controller.views.radioIcon || x == controller.views.addButton))
				pressHandler.sendMessageDelayed(pressHandler.obtainMessage(2, x), 520);
		}
		// Once a long press has fired, events are ignored until the next ACTION_DOWN resets the
		// flag.
		if (longPressFired) {
			// a long press has already been handled
		} else if (action == MotionEvent.ACTION_MOVE
				&& (addX < 0 || centerY < 0 || addX > x.getWidth() || centerY > x
						.getHeight())) {
			// Moving outside the view's bounds cancels both the press and the pending long press.
			pressHandler.removeMessages(2);
			x.setPressed(false);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pressHandler.removeMessages(2);
			x.setPressed(false);
		} else if (action == MotionEvent.ACTION_UP) {
			pressHandler.removeMessages(2);
			// The release counts as a tap only if the view is still pressed.
			if (x.isPressed()) {
				controller.onClick(x);
				x.setPressed(false);
			}
		}

		return true;
	}

}
