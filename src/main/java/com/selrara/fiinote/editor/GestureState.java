package com.selrara.fiinote.editor;

/**
 * swiping is set while a finger swipes the page toward the next or previous note; the page view
 * counts as animating then.
 */
public final class GestureState {
	public boolean swiping;

	public GestureState(FiiNote note) {
	}
}
