/*
 * Toggles the note's menu and hides the message bar on each click.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ToggleBarClickListener implements View.OnClickListener {

	final FiiNote note;

	ToggleBarClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.toggleMenu();
		note.messageBar.hide();
	}
}
