/*
 * Runs after a main-screen restore: while holding NoteStorage.lock it walks every note in the
 * store, gives each readable, unencrypted, non-empty note a new creation time and saves it,
 * drawing a thumbnail in some cases. onResult then opens the first note in the editor and applies
 * the saved settings.
 */
package com.selrara.fiinote.restore;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.NoteRef;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;
import java.util.Calendar;

final class ThumbnailTask implements Task {

    final RestoreTask restoreTask;

    ThumbnailTask(RestoreTask restoreTask) {
        this.restoreTask = restoreTask;
    }

    private Boolean generateThumbnails() {
        synchronized (NoteStorage.lock) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Each restored note gets its own timestamp, counting up from today's midnight.
            long millis = cal.getTimeInMillis();
            // Times rise by one millisecond for each note handled, in index order, e.g. the third
            // gets midnight plus 2 ms; skipped notes use no value.
            for (NoteEntry entry = (NoteEntry) NoteStorage.getNotesStore().index.head; entry != null; entry = (NoteEntry) entry.next) {
                NoteDocument doc = NoteDocument.loadFromInfo(entry, -1, false, false);
                if (doc != null && !doc.encrypted && !doc.isEmptyNote()) {
                    doc.createdAt = millis;
                    entry.date = millis;
                    doc.dirty = true;
                    // A thumbnail is drawn only when saveNote returns false and the note has no
                    // text or an empty body; the editor's cached bitmap is passed in as the
                    // drawing target and replaced by the result.
                    if (!doc.saveNote(restoreTask.activity, true, false, true) &&
                        (doc.text == null || doc.text.length() <= 0 || doc.body.isEmpty())) {
                        // Alpha is forced to opaque, e.g. 0x00336699 becomes 0xFF336699, and the
                        // same color goes to the shared background paint before drawing.
                        int color = doc.getContrastColor() | 0xFF000000;
                        ColorRegistry.primary.renderPaints.backgroundPaint.setColor(color);
                        ((FiiNote) restoreTask.activity).editor.cachedBitmap = NoteRenderer.renderThumbnail(
                                restoreTask.activity,
                                doc,
                                ((FiiNote) restoreTask.activity).editor.cachedBitmap,
                                color, false, false);
                        BitmapCache.saveBitmap(
                                ((FiiNote) restoreTask.activity).editor.cachedBitmap,
                                new File(doc.getNoteDir() + "thumbnail.jpg"),
                                null);
                    }
                    millis++;
                }
            }
        }
        // The result is always true, and onResult does not read it.
        return Boolean.valueOf(true);
    }

    @Override
    public Object execute() {
        return generateThumbnails();
    }

    @Override
    public void onResult(Object result) {
        NoteEntry firstNote = (NoteEntry) NoteStorage.getNotesStore().index.head;
        // With an empty store nothing is opened. Otherwise currentNote is cleared before openNote,
        // then the migration dialog is shown, tryCloseCurrent(-1) is called, debug mode is turned
        // off and settings are applied, in that order.
        if (firstNote != null) {
            AppSettings.currentNote = null;
            ((FiiNote) restoreTask.activity).openNote(firstNote, 0L, -1, null, -1, false, true);
            ((FiiNote) restoreTask.activity).showMigrationDialog();
            ((FiiNote) restoreTask.activity).tryCloseCurrent(-1);
            if (NoteRef.debugMode) {
                NoteRef.debugMode = false;
            }
            AppSettings.applyToEditor((FiiNote) restoreTask.activity);
        }
    }
}
