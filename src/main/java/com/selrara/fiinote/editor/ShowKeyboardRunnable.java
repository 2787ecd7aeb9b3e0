/*
 * Delayed step of EditorMenuListener that asks the input method manager to show the soft keyboard
 * for the editor's text box.
 */
package com.selrara.fiinote.editor;

final class ShowKeyboardRunnable implements Runnable {

	final EditorMenuListener menu;

	ShowKeyboardRunnable(EditorMenuListener menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		menu.note.inputMethodManager.showSoftInput(menu.note.editor.gestureHandler.textBox, 0);
	}
}
