/*
 * Click listener for the selection bar's OK view that chooses which menu to show. An empty
 * captured range is first replaced by the search match's range. Then a non-null owner.selectedText
 * opens the view menu, and a non-empty captured range opens the range menu. Otherwise the
 * selection bar is hidden.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;

final class SelectionClickListener implements View.OnClickListener {
    final TextSelectionController owner;
    final int start;
    final int end;
    final Editable text;
    final SearchMatch match;
    final FiiEditText editText;

    SelectionClickListener(TextSelectionController controller, int start, int end, Editable text, SearchMatch match, FiiEditText editText) {
        this.owner = controller;
        this.start = start;
        this.end = end;
        this.text = text;
        this.match = match;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        if(start == end) {
            try {
                // Failures here, such as a null match or out-of-range offsets, are ignored so the
                // menu choice below still runs.
                Selection.setSelection(text, match.start, match.end);
            } catch(final Exception ignored) {
            }
        }
        if(owner.selectedText != null) {
            TextSelectionController.showViewMenu(owner, ((FiiNote)owner.host).selectionBar.okView);
        } else if(start != end) {
            TextSelectionController.showRangeMenu(owner, ((FiiNote)owner.host).selectionBar.okView, editText, text, start, end);
        } else {
            ((FiiNote)owner.host).selectionBar.hide();
        }
    }
}
