/*
 * Deferred more-menu action that has the editor insert a page.
 */
package com.selrara.fiinote.editor.topmenu;

final class ToggleRunnable implements Runnable {
	final MoreMenuCallback owner;

	ToggleRunnable(MoreMenuCallback moreMenuCallback) {
		owner = moreMenuCallback;
	}

	@Override
	public final void run() {
		owner.owner.editor.insertPage();
	}
}
