/*
 * Imports a shared file, or a shared directory, as plain-text notes. importSharedFile samples the
 * head of one file and opens a CharsetDialog whose ShareImportCallback later runs the actual
 * import. importChunks streams one file through a caller-supplied byte buffer, carrying undecoded
 * tail bytes between reads, and saves each 200000-character page as its own note. Each early exit
 * finishes the ShareIn activity when that is the context.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.CharsetDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// Imports an external file or directory as notes. Each file is split into
// notes of at most 200000 characters.
public final class ShareFileImporter {

    public static void importSharedFile(final Context context, final String path, final NoteFolder store, final String tag) {
        final File f = new File(path);
        File file;
        if (f.isDirectory()) {
            // For a directory only the first non-empty entry is sampled for the charset dialog,
            // but the callback still receives the directory itself.
            file = findFirstNonEmptyFile(f);
            if (file == null) {
                Toast.makeText(context, R.string.share_no_notes, Toast.LENGTH_SHORT).show();
                if (context instanceof ShareIn) ((ShareIn) context).finish();
                return;
            }
        } else
            file = f;
        try {
            if (!file.canRead()) {
                Toast.makeText(context, R.string.sc_invalid_path, Toast.LENGTH_LONG).show();
                if (context instanceof ShareIn) ((ShareIn) context).finish();
            } else {
                // The head sample is read with a limit of 400; a null result ends the share
                // without any toast.
                final byte[] buffer = FileUtils.readHead(new FileInputStream(file), null, 400);
                if (buffer == null) {
                    if (context instanceof ShareIn) ((ShareIn) context).finish();
                    return;
                }
                CharsetDialog dlg = new CharsetDialog(context, buffer, tag, new ShareImportCallback(context, f, store, path));
                dlg.show();
            }
        } catch (final Throwable e) {
            // Any failure is logged, reported to the user and ends the share.
            Log.e("ShareFileImporter", "Failed to open shared file", e);
            Toast.makeText(context, R.string.sc_invalid_path, Toast.LENGTH_LONG).show();
            if (context instanceof ShareIn) ((ShareIn) context).finish();
        }
    }

    // Splits one file into page-sized notes. Returns the name of the first
    // saved note that has one, or null if the file is unreadable or none had.
    static String importChunks(final Context context, final File file, String charset, final NoteFolder store, final String tag, final byte[] bytes)
            throws IOException {
        FileInputStream fin = null;
        String title = null;
        // mask counts the bytes carried over from the previous read, which sit at the start of
        // bytes and are decoded together with the next read.
        int mask = 0;
        if (!file.canRead())
            return null;
        try {
            fin = new FileInputStream(file);
            long time = System.currentTimeMillis();
            while (true) {
                // The read is capped by the free space left after the carried bytes, and a short
                // read is treated as failure.
                final int ret = Math.min(fin.available(), bytes.length - mask);
                if (ret != fin.read(bytes, mask, ret))
                    throw new IOException();
                final boolean end = fin.available() == 0;
                String content = new String(bytes, 0, mask + ret, charset);
                if (!end) {
                    // Keep the incomplete tail bytes at the start of the buffer for the next read
                    int cut = content.length() % 200000;
                    // A remainder of zero, or one equal to the whole text, still holds back one
                    // character. Example with a 1000000-byte ASCII file and a 600003-byte buffer:
                    // the first pass decodes 600003 chars, cut is 3, so 600000 chars become three
                    // notes and 3 bytes move to the front; the second pass reads 399997 more,
                    // decodes 400000 chars, reaches the end and writes two notes.
                    if (cut == 0 || cut == content.length())
                        cut = 1;
                    content = content.substring(0, content.length() - cut);
                    // keep re-encodes the kept text to find how many buffer bytes it used; the
                    // remaining bytes are shifted to the front.
                    final int keep = content.getBytes(charset).length;
                    mask = mask + ret - keep;
                    System.arraycopy(bytes, keep, bytes, 0, mask);
                }

                do {
                    String pageText = content;
                    if (pageText.length() > 200000)
                        pageText = pageText.substring(0, 200000);
                    final String folder = store.getPath() + tag;
                    final NoteDocument doc = new NoteDocument(folder, NoteEntry.randomKey(), null, null);
                    // Each page becomes a new note with a random key under the store path plus
                    // tag, with CRLF and lone CR turned into LF.
                    doc.text = new FiiSpannableStringBuilder(pageText.replace("\r\n", "\n").replace("\r", "\n"));
                    doc.dirtyText = true;
                    // time grows by one per page, so the pages of a file get distinct, ascending
                    // creation times in reading order.
                    doc.createdAt = time++;
                    if (!doc.saveNote(context, true, false, true))
                        throw new IOException();
                    if (title == null && doc.pageName != null)
                        title = doc.pageName;
                    if (content.length() > 200000)
                        content = content.substring(200000);
                    else
                        break;
                } while (true);

                if (end)
                    break;
            }
        } finally {
            if (fin != null)
                try {
                    fin.close();
                } catch (final Exception e) {
                }
        }
        return title;
    }

    private static File findFirstNonEmptyFile(final File f) {
        File[] files;
        // The loop body runs at most once; a null listing yields null, otherwise the first entry
        // with a positive length in listing order is returned.
        for (files = f.listFiles(); files != null; ) {
            for (final File file : files) {
                if (file.length() > 0)
                    return file;
            }
            break;
        }
        return null;
    }

}
