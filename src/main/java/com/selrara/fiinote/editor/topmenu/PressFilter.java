package com.selrara.fiinote.editor.topmenu;

import android.view.MotionEvent;

/**
 * Implemented by views that decide whether a touch shows them as pressed.
 */
public interface PressFilter {
	/**
	 * Returning false keeps the view unpressed for this down, which also suppresses the tap on
	 * release.
	 */
	boolean accept(MotionEvent event);
}
