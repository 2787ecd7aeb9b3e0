/*
 * Deferred more-menu action that opens LoginDialog for the editor with argument 0.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.dialog.LoginDialog;

final class NoteActionRunnable implements Runnable {
	final MoreMenuCallback owner;

	NoteActionRunnable(MoreMenuCallback moreMenuCallback) {
		owner = moreMenuCallback;
	}

	@Override
	public final void run() {
		LoginDialog.showDialog(owner.owner.editor, 0);
	}
}
