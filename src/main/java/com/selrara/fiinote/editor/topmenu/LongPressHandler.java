/*
 * Handles the delayed long-press message that MenuTouchListener posts, whose object is the pressed
 * button: the add buttons open the tutorial after hiding the keyboard, and any other button opens
 * a popup menu.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Handler for long-press events on the top menu buttons.
 */
final class LongPressHandler extends Handler {
	final MenuTouchListener touchListener;

	LongPressHandler(MenuTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!(touchListener.menu.editor instanceof FiiNote) || touchListener.menu.editor.isFinishing()) {
			return;
		}

		try {
			View anchor = (View) msg.obj;
			// Marks the gesture as used, so MenuTouchListener sends no click when the finger
			// lifts.
			touchListener.longPressFired = true;
			anchor.setPressed(false);
			if (anchor == touchListener.menu.addButton || anchor == touchListener.menu.toolbarHelper.addButton) {
				touchListener.menu.editor.hideSoftKeyboard(true);
				touchListener.menu.showTutorial();
			} else {
				touchListener.menu.showPopupMenu(anchor);
			}
		} catch (Exception ignored) {
		}
	}
}
