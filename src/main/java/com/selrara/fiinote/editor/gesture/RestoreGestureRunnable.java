package com.selrara.fiinote.editor.gesture;

import android.gesture.GestureOverlayView;

/**
 * Puts the gesture kept across a restart back on the overlay once it is laid out.
 */
final class RestoreGestureRunnable implements Runnable {
	final CreateGestureActivity activity;
	final GestureOverlayView overlay;

	RestoreGestureRunnable(CreateGestureActivity activity, GestureOverlayView overlay) {
		this.activity = activity;
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		overlay.setGesture(activity.gesture);
	}
}
