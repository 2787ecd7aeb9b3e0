/*
 * Click listener that selects the search match when its captured range is empty, then opens the
 * cursor panel anchored at the selection bar's cancel view.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SelectionActionClickListener implements View.OnClickListener {
	final TextSelectionController owner;
    final int start;
    final int end;
    final Editable text;
    final SearchMatch match;

    SelectionActionClickListener(TextSelectionController controller, int start, int end, Editable text, SearchMatch match) {
		owner = controller;
		this.start = start;
		this.end = end;
        this.text = text;
        this.match = match;
	}

	@Override
	public final void onClick(View view) {
		// start and end are the offsets captured when the listener was made, not the live
		// selection. Any exception from setSelection, including a null match or offsets outside
		// the text, is swallowed, and the panel still opens.
		if(start == end) {
            try {
			    Selection.setSelection(text, match.start, match.end);
            } catch(final Exception ignored) {
            }
		}
		TextSelectionController.showCursorPanel(owner, ((FiiNote)owner.host).selectionBar.cancelView);
	}
}
