/*
 * Posted runnable that refreshes the editor's text renderer with no further checks.
 */
package com.selrara.fiinote.editor.core;

final class DelayedRefreshTask implements Runnable {

	final EditorToolbar toolbar;

	DelayedRefreshTask(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void run() {
		toolbar.editor.textRenderer.refresh();
	}
}
