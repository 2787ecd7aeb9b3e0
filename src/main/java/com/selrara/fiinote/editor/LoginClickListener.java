/*
 * Hides every popup, then opens the login dialog on the note with argument 3.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.dialog.LoginDialog;

final class LoginClickListener implements View.OnClickListener {

	final FiiNote note;

	LoginClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		LoginDialog.showDialog(note, 3);
	}
}
