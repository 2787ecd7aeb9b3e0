package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Watches the touches of a ScrollFrameLayout for a horizontal swipe. Once a press has moved
 * farther sideways than up or down, past the touch slop, and the layout allows page swipes with no
 * panel open, the gesture becomes the layout's: it follows the finger from the press point. In
 * FiiNote's view and page modes (0, 6) the page's own handlers (EditorTouchHandler, LineSelector)
 * swipe to other notes, so there it stays theirs.
 */
final class PanelGestureHandler {
	private final ScrollFrameLayout layout;
	private final Activity activity;
	private final int touchSlop;
	private float downX;
	private float downY;

	PanelGestureHandler(ScrollFrameLayout layout, Activity activity) {
		this.layout = layout;
		this.activity = activity;
		this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	void handleTouch(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		if (layout.gestureActive) {
			ScrollFrameLayout.handleSwipe(layout, x, action);
			return;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(x - downX);
			if (dx > touchSlop && dx > Math.abs(event.getY() - downY) && !layout.isPanelShown()
					&& !(activity instanceof FiiNote && (((FiiNote) activity).editMode == 0 || ((FiiNote) activity).editMode == 6))
					&& layout.hasPanelContent()) {
				layout.gestureActive = true;
				ScrollFrameLayout.handleSwipe(layout, downX, MotionEvent.ACTION_DOWN);
				ScrollFrameLayout.handleSwipe(layout, x, MotionEvent.ACTION_MOVE);
			}
		}
	}
}
