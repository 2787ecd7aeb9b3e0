/*
 * Runnable that asks the FiiNote host's sectionValues to insert a photo with code 12 and both
 * flags false. ContextMenuListener2 hands it to FileUtils.runChecked.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.editor.FiiNote;

final class DelayedCommandTask implements Runnable {

    final ContextMenuListener2 parent;

    DelayedCommandTask(ContextMenuListener2 contextMenuListener) {
        this.parent = contextMenuListener;
    }

    @Override
    public final void run() {
        ((FiiNote) this.parent.outer.host).sectionValues.insertPhoto(12, false, false);
    }
}
