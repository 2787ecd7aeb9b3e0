/*
 * Reloads the current note. It moves to page 0 unless the page index is already 0 or -1, resets
 * the data cache panel, and reopens the note; any exception from these steps is dropped.
 */
package com.selrara.fiinote.leftmenu;

final class ReloadTask implements Runnable {
    final LeftMenuPanel4 panel;

    ReloadTask(LeftMenuPanel4 leftMenuPanel4) {
        this.panel = leftMenuPanel4;
    }

    @Override
    public final void run() {
        try {
            if (!(this.panel.activity.pageIndex == 0 || this.panel.activity.pageIndex == -1)) {
                this.panel.activity.setPage(0, true);
            }
            this.panel.activity.dataCache.resetPanel();
            this.panel.activity.openNote(this.panel.activity.getCurrentNote(), 0L, -1, null, -1, false, true);
        } catch (Exception e) {
        }
    }
}
