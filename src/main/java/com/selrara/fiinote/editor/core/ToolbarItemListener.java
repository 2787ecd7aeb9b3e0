/*
 * Maps the six editing toolbar items to the editor's categoryController: 0 cut, 1 copy, 2 paste, 3
 * select all, 4 select paragraph, 5 select tag. The host is cast to FiiNote for each action.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.FiiNote;

final class ToolbarItemListener implements MenuItemListener {
    final TextSelectionController owner;

    ToolbarItemListener(TextSelectionController controller) {
        this.owner = controller;
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final boolean onItemSelected(final int index) {
        // Indices outside 0 to 5 throw IllegalArgumentException before any cast or editor call, so
        // adding a menu row also means raising this bound.
        if(index < 0 || index > 5) {
            throw new IllegalArgumentException("position < 0 || position > TAG_SELECT");
        }
        if(index == 0) {
            ((FiiNote)owner.host).editor.categoryController.cut();
        } else if(index == 1) {
            ((FiiNote)owner.host).editor.categoryController.copy();
        } else if(index == 2) {
            ((FiiNote)owner.host).editor.categoryController.paste();
        } else if(index == 3) {
            ((FiiNote)owner.host).editor.categoryController.selectAll();
        } else if(index == 4) {
            ((FiiNote)owner.host).editor.categoryController.selectParagraph();
        } else if(index == 5) {
            ((FiiNote)owner.host).editor.categoryController.selectTag();
        }
        return true;
    }
}
