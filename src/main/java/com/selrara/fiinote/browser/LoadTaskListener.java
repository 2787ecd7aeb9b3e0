/*
 * Runs as a Task. execute calls LinkResolver.search with the activity's filterText and returns the
 * entries found. onResult installs those entries in a new BrowserAdapter, or the activity's
 * emptyAdapter when the result is null. It then schedules a list update, sets the row font and
 * shows the filter list. Nothing is touched once the activity is finishing.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * Searches the notes for the list's condition (a tag, a text, to-do items or bookmarks), then
 * shows the notes found.
 */
final class LoadTaskListener implements Task<ListEntry[]> {
    final BrowserActivity activity;
    final TaskProgressDialog dialog;

    LoadTaskListener(BrowserActivity activity, TaskProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final ListEntry[] execute() {
        return LinkResolver.search(activity, activity.filterText);
    }

    @Override
    public final void onResult(ListEntry[] result) {
        if (!activity.isFinishing()) {
            // A null result is treated as no matches and reuses the shared empty adapter; a
            // non-null array, even an empty one, gets a fresh BrowserAdapter.
            activity.adapter = result == null ? activity.emptyAdapter : new BrowserAdapter(activity, result, null);
            activity.scheduleListUpdate();
            // The font is the one named by the template of the current folderPath, looked up
            // through the path's folder and its stripped name.
            activity.adapter.setTypeface(AppSettings.getTypeface(NoteStorage.getFolder(activity.folderPath)
                    .getTemplate(NoteStorage.stripFolder(activity.folderPath)).fontName));
            activity.showFilterList();
        }
    }
}
