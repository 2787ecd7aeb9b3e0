/*
 * Selects the owning context menu's media item in the editor, reading note and item from owner at
 * run time.
 */
package com.selrara.fiinote.editor;

final class RefreshAfterSelectRunnable implements Runnable {
    final ContextMenuSelectListener owner;

    RefreshAfterSelectRunnable(ContextMenuSelectListener owner){
        this.owner = owner;
    }

    @Override
    public final void run(){
        owner.note.editor.selectionHandler.selectItem(owner.item, true);
    }
}
