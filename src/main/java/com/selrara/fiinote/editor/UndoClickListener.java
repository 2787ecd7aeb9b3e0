/*
 * Clears the editor selection, sets the layer cache to state 0 and redraws. It then may offer a
 * five-second undo message whose action is UndoRevertListener.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.view.View;

final class UndoClickListener implements View.OnClickListener {

	final FiiNote note;

	UndoClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		note.messageBar.hide();
		note.editor.selectionHandler.clearSelection();
		note.editor.layerCache.setState(0);
		note.editor.invalidate();
		// The undo bar appears only if a selection still exists right after clearSelection.
		if (note.editor.selectionHandler.hasSelection()) {
			note.messageBar.show(note.getString(R.string.undo_message), new UndoRevertListener(this), 5000, false);
		}
	}
}
