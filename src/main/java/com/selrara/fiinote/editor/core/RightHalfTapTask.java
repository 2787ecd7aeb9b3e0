package com.selrara.fiinote.editor.core;

/**
 * With the right-half shortcut on, a tap on the right half of the paste button pastes at once,
 * without the paste menu.
 */
final class RightHalfTapTask implements Runnable {
	final SelectionToolbar toolbar;

	RightHalfTapTask(SelectionToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void run() {
		toolbar.host.getEditor().categoryController.paste();
	}
}
