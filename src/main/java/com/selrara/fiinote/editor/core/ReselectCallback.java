/*
 * Completion callback that reopens the range menu with the view, edit text, text and offsets
 * captured by its ContextMenuListener.
 */
package com.selrara.fiinote.editor.core;

final class ReselectCallback implements Callback {
    final ContextMenuListener parent;

    ReselectCallback(ContextMenuListener listener) {
        parent = listener;
    }

    @Override
    public final void onComplete() {
        TextSelectionController.showRangeMenu(parent.owner, parent.view, parent.editText, parent.text, parent.start, parent.end);
    }
}
