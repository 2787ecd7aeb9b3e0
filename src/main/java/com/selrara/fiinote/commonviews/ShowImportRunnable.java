/*
 * Runs submenu item 6 by showing ImportDialog's input dialog over the host activity, whatever its
 * type.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.dialog.ImportDialog;

final class ShowImportRunnable implements Runnable {

    final SubMenuCallback parent;

    ShowImportRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ImportDialog.showInputDialog(parent.host.activity, null, false, false, true);
    }
}
