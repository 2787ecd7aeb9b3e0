/*
 * Handles the context menu for a selected range of a FiiEditText, keeping the view, text and
 * start/end offsets it was opened for. Item 0 opens the search menu, but only when the host is a
 * FiiNote. Item 1 copies the range, and item 2 hides the selection bar and translates the range.
 * Any higher index opens the language menu. Closing the menu clears the anchor view's selected
 * state.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.text.Editable;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ContextMenuListener implements MenuItemListener {
    final TextSelectionController owner;
    final View view;
    final Editable text;
    final int start;
    final int end;
    final FiiEditText editText;

    ContextMenuListener(TextSelectionController controller, View view, Editable text, int start, int end, FiiEditText editText) {
        this.owner = controller;
        this.view = view;
        this.text = text;
        this.start = start;
        this.end = end;
        this.editText = editText;
    }

    @Override
    public final void onDismiss() {
        view.setSelected(false);
    }

    @Override
    public final boolean onItemSelected(int index) {
        if(index == 0) {
            if(owner.host instanceof FiiNote) {
                TextSelectionController.showSearchMenu(owner, view);
            }
        } else if(index == 1) {
            owner.copyText(text, start, end);
        } else if(index == 2) {
            ((FiiNote)owner.host).selectionBar.hide();
            // The target language is the stored translateLanguage preference, or
            // TextSelectionController.getLanguageCode() when none is stored; FontPickerListener
            // stores null for its first item.
            owner.host.getEditor().writeController.translate(editText, start, end, AppSettings.getPrefs((Context) null).translateLanguage == null ? TextSelectionController.getLanguageCode() : AppSettings.getPrefs((Context) null).translateLanguage);
        } else {
            // ReselectCallback reopens this range menu for the same view and offsets once the
            // language menu reports completion.
            owner.showLanguageMenu(view, new ReselectCallback(this));
        }
        return true;
    }
}
