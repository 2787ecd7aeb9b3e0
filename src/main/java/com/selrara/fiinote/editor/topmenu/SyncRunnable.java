/*
 * Deferred more-menu action that, with a note open, shows NameInputDialog when the note is
 * encrypted and SignUpDialog otherwise, both built for the editor with null arguments and opposite
 * boolean flags.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.dialog.SignUpDialog;
import com.selrara.fiinote.storage.AppSettings;

final class SyncRunnable implements Runnable {
	final MoreMenuCallback owner;

	SyncRunnable(MoreMenuCallback moreMenuCallback) {
		owner = moreMenuCallback;
	}

	@Override
	public final void run() {
		if (AppSettings.currentNote != null) {
			if (AppSettings.currentNote.encrypted) {
				(new NameInputDialog(owner.owner.editor, null, null, true)).showDialog();
			} else {
				(new SignUpDialog(owner.owner.editor, null, null, false)).show3();
			}

		}
	}
}
