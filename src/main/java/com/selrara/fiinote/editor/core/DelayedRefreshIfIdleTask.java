/*
 * Posted runnable that refreshes the text renderer only if host mode is still 2 and no write
 * gesture is active.
 */
package com.selrara.fiinote.editor.core;

final class DelayedRefreshIfIdleTask implements Runnable {

	final EditorToolbar toolbar;

	DelayedRefreshIfIdleTask(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void run() {
		if (toolbar.host.getMode() == 2 && !toolbar.editor.writeTouchHandler.gestureActive) {
			toolbar.editor.textRenderer.refresh();
		}
	}
}
