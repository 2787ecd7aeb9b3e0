/*
 * Deferred add action: handleTouchClick passes it to FileUtils.runWithPermission, and running it
 * asks the owner's editor to add a note.
 */
package com.selrara.fiinote.editor.topmenu;

final class MenuHideRunnable implements Runnable {
    final TopMenuController owner;

    MenuHideRunnable(final TopMenuController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.editor.addNote();
    }
}
