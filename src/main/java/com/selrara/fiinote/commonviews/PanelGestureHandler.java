package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Watches the touches of a ScrollFrameLayout for a horizontal swipe. Once a press has moved
 * farther sideways than up or down, past the touch slop, and the layout allows page swipes with no
 * panel open, the gesture becomes the layout's: it follows the finger from the press point.
 */
final class PanelGestureHandler {
	private final ScrollFrameLayout layout;
	private final int touchSlop;
	private float downX;
	private float downY;

	PanelGestureHandler(ScrollFrameLayout layout, Activity activity) {
		this.layout = layout;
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
			if (dx > touchSlop && dx > Math.abs(event.getY() - downY) && !layout.isPanelShown() && layout.hasPanelContent()) {
				layout.gestureActive = true;
				ScrollFrameLayout.handleSwipe(layout, downX, MotionEvent.ACTION_DOWN);
				ScrollFrameLayout.handleSwipe(layout, x, MotionEvent.ACTION_MOVE);
			}
		}
	}
}
