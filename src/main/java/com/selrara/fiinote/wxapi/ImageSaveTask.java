/*
 * Stores a picture as a new attachment of the current note and inserts it. execute copies the
 * picture into the note's attachment folder under a random .jpg name and returns whether that
 * worked. onResult then inserts the file with the rotation read from it. photoFile is the state
 * the two steps share, so onResult relies on execute having run first.
 */
package com.selrara.fiinote.wxapi;

import android.content.Intent;
import android.os.Environment;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ImageSaveTask implements Task {
    final boolean useExternalTemp;
    File photoFile;
    final FiiNoteIME ime;
    final Intent intent;

    ImageSaveTask(FiiNoteIME ime, Intent intent) {
        super();
        this.ime = ime;
        useExternalTemp = true;
        this.intent = intent;
    }

    private Boolean saveImage() {
        File attachDir=new File(AppSettings.currentNote.getAttachDir());
        CachedBitmap bitmap = null;
        attachDir.mkdirs();
        String fileName = NoteEntry.randomKey() + ".jpg";
        photoFile = new File(attachDir, fileName);

        // The loader's lock is held for the whole save. The external temp file is tried first: an
        // existing file of the same name is removed, and the copy is decoded no larger than the
        // longer view side. A copy that will not decode is deleted.
        synchronized (BitmapCache.loader) {
            if (useExternalTemp) {
                File tempFile = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
                if (tempFile.exists()) {
                    if (photoFile.exists()) photoFile.delete();
                    FileUtils.copyFile(tempFile, photoFile);
                    bitmap = BitmapCache.loader.load(photoFile, Math.max(ime.viewWidth, ime.viewHeight), AppSettings.memoryLimit(Integer.MAX_VALUE), null);
                    if (bitmap == null) {
                        photoFile.delete();
                    }
                }
            }
            // Without a decoded temp copy, the loader builds the file from the intent; the result
            // is false only when that also returns null.
            if (bitmap == null && BitmapCache.loader.load(ime, intent, photoFile.getAbsolutePath(), photoFile.getName()) == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final Object execute() {
        return saveImage();
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        if (success != null && success) {
            ime.sectionValues.insertFileWithOptions(photoFile, -1, FileUtils.getRotation(ime, photoFile.getAbsolutePath()), 50, null, null, false, false);
        }
    }
}
