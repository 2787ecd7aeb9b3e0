/*
 * Deferred step for a folder picked in DynamicMenuCallback: if a note is open, it shows a move_to
 * choice dialog with the folder's label. The dialog's yes button runs a ConfirmClickListener that
 * carries this folder name.
 */
package com.selrara.fiinote.editor.topmenu;

import com.wallet.univer.R;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class ShowConfirmRunnable implements Runnable {
	final DynamicMenuCallback parent;
	final String name;

	ShowConfirmRunnable(DynamicMenuCallback dynamicMenuCallback, String folderName) {
		parent = dynamicMenuCallback;
		name = folderName;
	}

	@Override
	public final void run() {
		if (AppSettings.currentNote != null) {
			DialogUtils.showChoiceDialog(parent.owner.editor, R.string.move_to, NoteStorage.folderLabel(parent.owner.editor, name), R.string.button_yes, new ConfirmClickListener(this));
		}

	}
}
