/*
 * Turns raw touches on top-menu buttons into presses, clicks and long presses for
 * TopMenuController. A finger-down clears editor overlays and, for add buttons in a FiiNote, posts
 * a 520 ms message to LongPressHandler; lifting inside a view that is still pressed cancels that
 * message and calls handleTouchClick.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class MenuTouchListener implements View.OnTouchListener {
	final TopMenuController menu;
	private final Handler longPressHandler;
	boolean longPressFired;

	public MenuTouchListener(TopMenuController menu) {
		this.menu = menu;
		this.longPressHandler = new LongPressHandler(this);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getY();
		int x = (int) event.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			longPressFired = false;
			longPressHandler.removeMessages(2);
			menu.editor.editor.toolbarOverlay.dismiss();
			menu.editor.editor.selectionHandle.reset();
			if (menu.editor instanceof FiiNote) {
				menu.editor.sidePanel.hide(true);
				menu.editor.penPanel.hide();
			}
			// No pressed state or long press starts for scrollButtons when the menu is not wide
			// and the edit mode is 0.
			if (menu.isWide || menu.editor.editMode != 0 || view != menu.scrollButtons) {
				if (!(view instanceof PressFilter) || ((PressFilter) view).accept(event)) {
					view.setPressed(true);
				}

				if (menu.editor instanceof FiiNote) {
					if (view == menu.addButton || view == menu.toolbarHelper.addButton) {
						longPressHandler.sendMessageDelayed(longPressHandler.obtainMessage(2, view), 520L);
					}
				}
			}
		}

		// Once the long press has fired, the rest of the gesture is ignored until the next
		// finger-down, so no click follows.
		if (!longPressFired) {
			if (action == MotionEvent.ACTION_CANCEL ||
					(action == MotionEvent.ACTION_MOVE && (x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight()))) {
				longPressHandler.removeMessages(2);
				view.setPressed(false);
			} else if (action == MotionEvent.ACTION_UP) {
				longPressHandler.removeMessages(2);
				if (view.isPressed()) {
					TopMenuController.handleTouchClick(menu, view);
					view.setPressed(false);
				}
			}
		}
		return true;
	}
}
