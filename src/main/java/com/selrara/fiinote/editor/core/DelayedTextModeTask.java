/*
 * Deferred runnable that starts the host's gesture detector, but only if host mode is still 7 when
 * it runs.
 */
package com.selrara.fiinote.editor.core;

final class DelayedTextModeTask implements Runnable {

	final EditorToolbar toolbar;

	DelayedTextModeTask(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void run() {
		if (toolbar.host.getMode()==7) {
			toolbar.host.getGestureDetector().start();
		}
	}
}
