/*
 * Turns raw touches on the page-navigation views into clicks for PageNavigator.onButtonClick. A
 * finger-down dismisses the editor's toolbar overlay, resets the selection handle, hides the side
 * and pen panels and marks the view pressed. Sliding outside the view or a cancel clears the
 * press, and lifting while still pressed fires the click.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the page-navigation buttons.
 */
final class PageTouchListener implements View.OnTouchListener {
	private boolean cancelled;
	final PageNavigator navigator;

	public PageTouchListener(PageNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getY();
		int x = (int) event.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			cancelled = false;
			navigator.editor.editor.toolbarOverlay.dismiss();
			navigator.editor.editor.selectionHandle.reset();
			navigator.editor.sidePanel.hide(true);
			navigator.editor.penPanel.hide();
			if (!(view instanceof PressFilter) || ((PressFilter) view).accept(event)) {
				view.setPressed(true);
			}
		}

		if (!cancelled) {
			if (action == MotionEvent.ACTION_CANCEL ||
					(action == MotionEvent.ACTION_MOVE && (x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight()))) {
				view.setPressed(false);
			} else if (action == MotionEvent.ACTION_UP && view.isPressed()) {
				navigator.onButtonClick(view);
				view.setPressed(false);
			}
		}
		// Returning true keeps the whole gesture for this listener.
		return true;
	}
}
