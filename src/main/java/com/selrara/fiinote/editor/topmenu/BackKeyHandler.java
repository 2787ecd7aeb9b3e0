package com.selrara.fiinote.editor.topmenu;

/**
 * Takes the back key from a BackEditText before the input method sees it.
 */
public interface BackKeyHandler {
	/** True when the key was used. */
	boolean handleBackKey();
}
