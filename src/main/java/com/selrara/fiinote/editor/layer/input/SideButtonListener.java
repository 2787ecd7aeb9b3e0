package com.selrara.fiinote.editor.layer.input;

import android.view.MotionEvent;

/**
 * Receives the stylus side button: a click, and a press or release while the pen is down.
 */
public interface SideButtonListener {
	void onSideButtonClick(MotionEvent event);

	void onSideButtonStateChanged(MotionEvent event);
}
