/*
 * Handles drops in BrowserActivity's list. A drop in place makes that file row the only checked
 * one in selection mode. A drop elsewhere links the dragged file to the folder row at or beside
 * the target through NoteStorage.linkNotes, then reloads the folder. Over a folder row,
 * hasTabContent hides the title bar behind a subtitle tip, and onPageChanged shows the title bar
 * again.
 */
package com.selrara.fiinote.browser;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.DropListener;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.NoteFolder;

final class BrowserPageChangeListener implements DropListener {

    final BrowserActivity activity;

    BrowserPageChangeListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageChanged(int oldPos, int newPos, boolean update) {
        // Any move or update restores the title bar that hasTabContent may have hidden; an
        // in-place drop only refreshes the list.
        if (!activity.selectionMode) {
            if (oldPos != newPos || update) {
                activity.subtitleView.setVisibility(View.INVISIBLE);
                activity.titleBar.setVisibility(View.VISIBLE);
            } else
                activity.refreshList();
        }

        if (oldPos == newPos) {
            if (!update) {
                ListEntry entry = activity.adapter.getEntry(oldPos);
                // Folder rows and rows that are already checked leave the selection unchanged.
                if (entry != null && entry.fileName != null && activity.selectionMode && !activity.adapter.checked[oldPos]) {
                    activity.adapter.uncheckAll();
                    activity.adapter.checked[oldPos] = true;
                    activity.updateCount();
                    activity.listView.invalidateViews();
                }
            }
            return;
        }

        ListEntry oldFolder = activity.adapter.getEntry(oldPos);
        ListEntry newFolder = activity.adapter.getEntry(newPos);
        // A missing row, or a dragged row without a file name, ends here with no link and no
        // reload.
        if (oldFolder == null || newFolder == null || oldFolder.fileName == null) return;

        int ord = activity.getSortMode();
        NoteFolder store = NoteStorage.storeForPath(oldFolder.folder);

        // The flag depends on sort direction and drag direction: with oldPos 2 and newPos 5,
        // descending order passes true and ascending order passes false.
        if (newFolder.isFolder())
            NoteStorage.linkNotes(activity, store, new String[]{oldFolder.fileName}, newFolder.fileName, NoteFolder.isDescending(ord) ? oldPos < newPos : oldPos > newPos);
        else if (oldPos < newPos) {
            // Dropping downward onto a non-folder uses the row after the target; in this branch
            // oldPos <= newPos is always true, so ascending order passes true.
            ListEntry next = activity.adapter.getEntry(newPos + 1);
            if (next == null || !next.isFolder())
                return;
            NoteStorage.linkNotes(activity, store, new String[]{oldFolder.fileName}, next.fileName, NoteFolder.isDescending(ord) ? false : (oldPos <= newPos));
        } else {
            if (newPos <= 0)
                return;
            ListEntry prev = activity.adapter.getEntry(newPos - 1);
            if (prev == null || !prev.isFolder())
                return;
            NoteStorage.linkNotes(activity, store, new String[]{oldFolder.fileName}, prev.fileName, NoteFolder.isDescending(ord));
        }
        activity.adapter.setEntries(LinkResolver.loadFolder(activity, activity.folderPath, NoteFolder.getSortIndex(ord), NoteFolder.isDescending(ord)), oldPos, newPos);
    }

    @Override
    public final boolean hasTabContent(int pos) {
        ListEntry entry = activity.adapter.getEntry(pos);
        if (entry == null || !entry.isFolder())
            return false;
        if (!activity.selectionMode) {
            // The tip is the invalid_link string, a red "1", then " / " and the adapter count,
            // e.g. "1 / 12" for 12 rows.
            SpannableStringBuilder tip = new SpannableStringBuilder(activity.getString(R.string.invalid_link) + "  ");
            tip.append(SpanUtils.colored("1", 0xffff0000));
            tip.append(" / " + activity.adapter.getCount());
            activity.subtitleView.setText(tip);
            activity.subtitleView.setVisibility(View.VISIBLE);
            activity.titleBar.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
