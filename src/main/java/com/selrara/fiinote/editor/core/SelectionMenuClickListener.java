/*
 * Click listener that either copies a search match or records the current selection as
 * owner.selectedText. With a match, it selects the match range and runs the editor's copy,
 * ignoring any failure. Without one, it warns when the selection is empty. It then reads the live
 * selection from text and stores it trimmed when it is a valid, non-empty range.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.R;

final class SelectionMenuClickListener implements View.OnClickListener {
    final TextSelectionController owner;
    final SearchMatch match;
    final Editable text;

    SelectionMenuClickListener(TextSelectionController controller, SearchMatch match, Editable editable) {
        this.owner = controller;
        this.match = match;
        text = editable;
    }

    @Override
    public final void onClick(View view) {
        if(match != null) {
            try {
                Selection.setSelection(text, match.start, match.end);
                owner.host.getEditor().categoryController.copy();
            } catch(final Exception ignored) {
            }
        } else {
            // The warning does not return; an empty selection is simply rejected by the range
            // check below.
            if(owner.host.getEditor().categoryController.isSelectionEmpty()) {
                owner.host.showMessage(R.string.editor_empty_select, 1);
            }
            int s = Selection.getSelectionStart(text);
            int e = Selection.getSelectionEnd(text);
            // A backward selection has its start after its end, e.g. 10 and 4; the swap gives 4 to
            // 10 for the substring call. getSelectionStart returns -1 with no selection, which the
            // range check rejects.
            if(s > e) {
                final int swap = s;
                s = e;
                e = swap;
            }
            // skip selections that contain embedded objects
            if((s < e) && s >= 0 && e <= text.length()) {
                // 0xFFFC is the Unicode object replacement character, which stands in the text for
                // an embedded object.
                if(TextUtils.indexOf(text, (char)0xFFFC, s, e) == -1) {
                    String str = TextUtils.substring(text, s, e).trim();
                    // A whitespace-only selection trims to empty and leaves any earlier
                    // selectedText in place.
                    if(str.length() > 0) {
                        owner.selectedText = str;
                    }
                }
            } 
        }
    }
}
