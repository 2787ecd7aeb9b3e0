/*
 * Runnable that calls exit(false) on the toolbar's host. The host must be a FiiKeyboard, or the
 * cast throws a ClassCastException.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.wxapi.FiiKeyboard;

final class HideKeyboardTask implements Runnable {
    final SelectionToolbar owner;

    HideKeyboardTask(SelectionToolbar selectionToolbar) {
        this.owner = selectionToolbar;
    }

    @Override
    public final void run() {
        ((FiiKeyboard) this.owner.host).exit(false);
    }
}
