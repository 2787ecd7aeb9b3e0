package com.selrara.fiinote.editor.gesture;

import android.gesture.GestureOverlayView;
import android.view.MotionEvent;

/**
 * A new stroke on the create screen drops the gesture drawn before and disables saving until the
 * new one is done; a stroke too short to be a gesture is wiped.
 */
final class GestureDrawListener implements GestureOverlayView.OnGestureListener {
	// Shorter gestures, in pixels, are taken for taps
	private static final float LENGTH_THRESHOLD = 120.0f;

	final CreateGestureActivity activity;

	GestureDrawListener(CreateGestureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		activity.saveButton.setEnabled(false);
		activity.gesture = null;
	}

	@Override
	public final void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public final void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		if (overlay.getGesture() == null || overlay.getGesture().getLength() < LENGTH_THRESHOLD) {
			overlay.clear(false);
		}
	}

	@Override
	public final void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}
}
