/*
 * Undo action of the message bar: hides the bar first, then reverts through the note's undo
 * handler.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class UndoRevertListener implements View.OnClickListener {

	final UndoClickListener undo;

	UndoRevertListener(UndoClickListener undo) {
		this.undo = undo;
	}

	@Override
	public final void onClick(View btn) {
		undo.note.messageBar.hide();
		undo.note.undo.undo();
	}
}
