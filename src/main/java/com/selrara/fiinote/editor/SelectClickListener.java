/*
 * Opens the editor's line selector popup, passing false, when the button is clicked.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class SelectClickListener implements View.OnClickListener {

	final FiiNote note;

	SelectClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.editor.lineSelector.showPopup(false);
	}
}
