/*
 * Click handler that hides the message bar and then clears the editor's current selection.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class RefreshEditorClickListener implements View.OnClickListener {
	final FiiNote note;

	RefreshEditorClickListener(FiiNote fiiNote) {
		note = fiiNote;
	}

	@Override
	public final void onClick(View v) {
		note.messageBar.hide(); note.clearSelection();
	}

}
