/*
 * Menu listener that asks the editor's selection handler to arrange images using the chosen entry
 * and flag.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class ListItemSelectListener implements MenuItemListener {
    final FiiNote note;
    final boolean flag;

    ListItemSelectListener(FiiNote note, boolean flag){
        this.note = note;
        this.flag = flag;
    }

    @Override
    public final void onDismiss(){
    }

    @Override
    public final boolean onItemSelected(int position){
        // The menu index is shifted by one, so the first entry passes 1.
        note.editor.selectionHandler.arrangeImages(position + 1, flag);
        return true;
    }
}
