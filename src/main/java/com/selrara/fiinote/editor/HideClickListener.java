/*
 * On a click, hides every popup and then the message bar; nothing else changes.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class HideClickListener implements View.OnClickListener {

	final FiiNote note;

	HideClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		note.messageBar.hide();
	}
}
