package com.selrara.fiinote.editor;

/**
 * Requests the soft keyboard for the input field with flags 0.
 */
final class ShowKeyboardRunnable implements Runnable {

	final EditorMenuListener menu;

	ShowKeyboardRunnable(EditorMenuListener menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		menu.note.inputManager.showSoftInput(menu.note.editorView.inputBar.inputField, 0);
	}
}
