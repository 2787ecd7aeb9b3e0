package com.selrara.fiinote.editor.core;

/**
 * Shows the background colour menu once the keyboard has finished composing.
 */
final class KeyboardColorMenuTask implements Runnable {
	final SelectionToolbar toolbar;

	KeyboardColorMenuTask(SelectionToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void run() {
		toolbar.showBackgroundColorMenu();
	}
}
