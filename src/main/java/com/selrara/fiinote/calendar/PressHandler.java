/*
 * Runs the long-press action when TouchHandler's delayed message arrives. It marks the press as
 * handled so the coming release is not a tap, then toggles the left menu panel for radioIcon or
 * addButton and calls showMenu for any other view.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PressHandler extends Handler {

	final TouchHandler touchHandler;

	PressHandler(TouchHandler _handler) {
		this.touchHandler = _handler;
	}

	@Override
	public final void handleMessage(Message message) {

		// Nothing happens once the activity is finishing.
		if (touchHandler.controller.activity.isFinishing())
			return;
		
		View view = (View) message.obj;

		touchHandler.longPressFired = true;
		view.setPressed(false);

		if (view == touchHandler.controller.views.radioIcon
				|| view == touchHandler.controller.views.addButton) {
			touchHandler.controller.toggleFavorite();
		} else {
			touchHandler.controller.showMenu(view);
		}

	}
}
