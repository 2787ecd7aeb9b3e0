/*
 * Menu listener for selected text. Index 0 opens the search menu at the view; any other index
 * casts the host to FiiNote and shows a QR code dialog for owner.selectedText.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.QrCodeDialog;
import com.selrara.fiinote.editor.FiiNote;

final class InsertMenuListener implements MenuItemListener {
    final TextSelectionController owner;
    final View view;

    InsertMenuListener(TextSelectionController controller, View view) {
        this.owner = controller;
        this.view = view;
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final boolean onItemSelected(int index) {
        if(index == 0) {
            TextSelectionController.showSearchMenu(owner, view);
        } else {
            new QrCodeDialog((FiiNote)owner.host, owner.selectedText).show();
        }
        return true;
    }
}
