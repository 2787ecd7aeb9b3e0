/*
 * Menu listener that stores the chosen translation language. When the menu closes, it clears the
 * anchor view's selected state and runs the completion callback.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;

final class FontPickerListener implements MenuItemListener {
    final TextSelectionController owner;
    final String[] items;
    final View view;
    final Callback callback;

    FontPickerListener(TextSelectionController controller, String[] fonts, View view, Callback callback) {
        this.owner = controller;
        this.items = fonts;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onDismiss() {
        view.setSelected(false);
        callback.onComplete();
    }

    @Override
    public final boolean onItemSelected(int index) {
        // Index 0 stores null, which ContextMenuListener reads as "use
        // TextSelectionController.getLanguageCode()". Any other index stores the matching entry of
        // items, so items has to line up with the menu rows.
        AppSettings.setTranslateLanguage(index == 0 ? null : items[index]);
        return true;
    }
}
