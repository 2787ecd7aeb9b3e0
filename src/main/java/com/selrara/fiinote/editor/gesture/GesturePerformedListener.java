package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

/**
 * A finished gesture on the create screen is the one that will be saved.
 */
final class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener {
	final CreateGestureActivity activity;

	GesturePerformedListener(CreateGestureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// A gesture wiped as too short arrives as null
		if (gesture != null) {
			activity.gesture = gesture;
			activity.saveButton.setEnabled(true);
		}
	}
}
