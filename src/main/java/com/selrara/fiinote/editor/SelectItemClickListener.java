/*
 * Click handler that passes the attachment bar's selected item to the editor's selection handler,
 * with false as the second argument.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class SelectItemClickListener implements View.OnClickListener {
	final FiiNote note;
    SelectItemClickListener(FiiNote fiiNote) {
    	note = fiiNote;
    }

	@Override
	public final void onClick(View v) {
		note.editor.selectionHandler.selectItem(note.attachmentBar.selectedItem, false);
	}
}
