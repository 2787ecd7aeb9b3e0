package com.selrara.fiinote.editor.core;

/**
 * Shows the background colour menu once the keyboard has finished composing.
 */
final class ColorMenuTask implements Runnable {
	final SelectionToolbar toolbar;

	ColorMenuTask(SelectionToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void run() {
		toolbar.showBackgroundColorMenu();
	}
}
