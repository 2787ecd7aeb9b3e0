package com.selrara.fiinote.browser;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * Waits until the notes still loading have loaded, counting them on the dialog, then shows the
 * search screen.
 */
final class LoadTaskListener implements Task<Object> {
    final BrowserActivity activity;
    final TaskProgressDialog dialog;

    LoadTaskListener(BrowserActivity activity, TaskProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final Object execute() {
        int max = dialog.getMax();
        for (int pending = NoteStorage.pendingLoads(); pending > 0; pending = NoteStorage.pendingLoads()) {
            dialog.setProgress(max - pending);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    public final void onResult(Object result) {
        if (!activity.isFinishing()) {
            activity.adapter = activity.emptyAdapter;
            activity.showFilterList();
        }
    }
}
