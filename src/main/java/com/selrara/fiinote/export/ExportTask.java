/*
 * Exports a list of notes, given by path, as HTML or plain text. execute looks each path up, in
 * the given folder or through global storage when source is null, and can sort the found entries.
 * It then loads each non-encrypted note and passes it to the owning HtmlExporter's writeNote, and
 * writes an index for multi-note HTML exports. onResult reads what the exporter gathered in its
 * parts and html fields.
 */
package com.selrara.fiinote.export;

import com.wallet.univer.R;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.dialog.FileRenameDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.Arrays;

final class ExportTask implements Task {
    final HtmlExporter owner;
    final String[] paths;
    final File outDir;
    final NoteFolder source;
    final Activity activity;
    final TaskProgressDialog progress;
    final boolean sorted;
    final boolean asHtml;
    final String title;

    ExportTask(HtmlExporter owner, String[] paths, File outDir, NoteFolder source,
               TaskProgressDialog progress, boolean sorted, boolean asHtml, String title,
               Activity activity) {
        this.owner = owner;
        this.paths = paths;
        this.outDir = outDir;
        this.source = source;
        this.progress = progress;
        this.sorted = sorted;
        this.asHtml = asHtml;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public final Object execute() {
        // With more than one path the output is a directory of files; with a single path outDir is
        // itself the target file.
        if (paths.length > 1) {
            FileUtils.prepareDirectory(outDir);
            outDir.mkdirs();
        }

        // Sized for the case where every path resolves; count tracks how many leading slots are
        // filled.
        NoteEntry[] notes = new NoteEntry[paths.length];
        int count = 0;

        for (String p : paths) {
            NoteEntry e = source == null
                    ? NoteStorage.findNote(p, null, false)
                    : source.findEntry(p);

            // For multi-note exports the progress bar advances once per path either way, here for
            // a missing note and below for a found one, so three paths with one missing still give
            // three steps.
            if (e == null) {
                if (paths.length > 1) {
                    progress.incrementProgressBy(1);
                }
            } else {
                notes[count++] = e;
            }
        }

        if (sorted) {
            // Only the filled prefix is sorted, so the trailing null slots never reach the
            // comparator.
            Arrays.sort(notes, 0, count, NoteEntry.comparator);
        }

        for (int i = 0; i < count; i++) {
            if (paths.length > 1) {
                progress.incrementProgressBy(1);
            }

            NoteEntry entry = notes[i];
            NoteDocument note = NoteDocument.loadFromInfo(entry, -1, false, false);
            // Notes that fail to load or are encrypted are skipped, though they were already
            // counted in the progress.
            if (note != null && !note.encrypted) {
                if (note.text != null) {
                    SpanUtils.normalize((SpannableStringBuilder) note.text);
                    if (note.text.length() == 0) {
                        note.text = null;
                    }
                }

                // The file name comes from the sanitized label plus the format's extension, made
                // unique within outDir.
                File target = paths.length > 1
                        ? FileUtils.uniqueFile(outDir.getAbsolutePath(), FileUtils.sanitizeName(entry.getLabel(true)), asHtml ? ".html" : ".txt")
                        : outDir;

                owner.writeNote(note, target, title, asHtml, paths.length > 1);
            }
        }

        if (asHtml && paths.length > 1) {
            HtmlExporter.writeIndex(owner, new File(outDir, "index.htm"));
        }

        return Boolean.valueOf(true);
    }

    @Override
    public final void onResult(Object result) {
        // The rename dialog is offered only when the exporter recorded at least one part;
        // otherwise a toast reports nothing exported.
        if (!owner.parts.isEmpty()) {
            new FileRenameDialog(activity, outDir, "application/octet-stream", owner.html.toString(), owner.parts).show();
        } else {
            Toast.makeText(activity, R.string.export_nothing, Toast.LENGTH_LONG).show();
        }
    }
}
