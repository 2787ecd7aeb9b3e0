/*
 * Runnable that starts a PasteLabelTask with an empty Boolean array, so the paste menu label is
 * rebuilt off the calling thread.
 */
package com.selrara.fiinote.editor.core;

final class PasteLabelStarter implements Runnable {
    final SelectionToolbar owner;

    PasteLabelStarter(SelectionToolbar selectionToolbar) {
        this.owner = selectionToolbar;
    }

    @Override
    public final void run() {
        new PasteLabelTask(this).execute(new Boolean[0]);
    }
}
