/*
 * Renders every selected note to an image as a progress-dialog task and acts on the outcome.
 * execute resolves paths to entries, optionally sorts them by name and calls renderPage for each.
 * renderPage collects file paths, share URIs and titles in the exporter. onResult reads those
 * lists to insert the image into the editor, notify the media scanner, or open a rename-and-share
 * dialog.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.FileRenameDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.Arrays;

final class PreviewShareTask implements Task {
        final String[] paths;
        final File outputFile;
        final TaskProgressDialog progress;
        final boolean sortByName;
        final boolean useJpeg;
        final Activity activity;
        final boolean drawBackground;
        final NoteFolder source;
        final int width;
        final int height;
        final boolean drawGrid;
        final boolean saveToGallery;
        final boolean keepDensity;
        final String savePath;
        final PreviewExporter exporter;

        PreviewShareTask(PreviewExporter owner, String[] paths, File outputFile, NoteFolder source, TaskProgressDialog progress, boolean sortByName, boolean useJpeg, Activity activity, boolean drawBackground, boolean drawGrid, boolean keepDensity, int width, int height, String savePath, boolean saveToGallery) {
            this.exporter = owner;
            this.paths = paths;
            this.outputFile = outputFile;
            this.source = source;
            this.progress = progress;
            this.sortByName = sortByName;
            this.useJpeg = useJpeg;
            this.activity = activity;
            this.drawBackground = drawBackground;
            this.drawGrid = drawGrid;
            this.keepDensity = keepDensity;
            this.width = width;
            this.height = height;
            this.savePath = savePath;
            this.saveToGallery = saveToGallery;
        }

        @Override
        public final Object execute() {
            // With several notes, outputFile is used as a directory and emptied first. A single
            // note is written straight to outputFile.
            if (this.paths.length > 1) {
                FileUtils.deleteRecursively(this.outputFile);
                this.outputFile.mkdirs();
            }

            // Found entries are packed at the front, and count marks how many are valid.
            NoteEntry[] entries = new NoteEntry[this.paths.length];
            int count = 0;
            for (String path : this.paths) {
                NoteEntry entry;
                if (this.source == null) {
                    entry = NoteStorage.findNote(path, null, false);
                } else {
                    entry = this.source.findEntry(path);
                }

                if (entry == null) {
                    // Missing notes still advance progress. Example: three paths with one missing
                    // give 1 increment here and 2 below, 3 in total.
                    if (this.paths.length > 1) {
                        this.progress.incrementProgressBy(1);
                    }
                } else {
                    entries[count++] = entry;
                }
            }

            if (this.sortByName) {
                // Only the first count slots are sorted, so null slots after them are never
                // compared.
                Arrays.sort(entries, 0, count, NoteEntry.comparator);
            }

            for (int i = 0; i < count; i++) {
                if (this.paths.length > 1) {
                    this.progress.incrementProgressBy(1);
                }

                NoteEntry entry = entries[i];
                NoteDocument note = NoteDocument.loadFromInfo(entry, -1, false, false);
                // Unloadable or encrypted notes produce no file but still advance progress.
                if (note != null && !note.encrypted) {
                    if (note.text != null) {
                        SpanUtils.trim((SpannableStringBuilder) note.text);
                        if (note.text.length() == 0) {
                            note.text = null;
                        }
                    }

                    // Several notes get one file each inside the output directory
                    File file = this.paths.length > 1
                            ? FileUtils.uniqueFile(this.outputFile.getAbsolutePath(), FileUtils.sanitizeName(entry.getLabel(true)), this.useJpeg ? ".jpg" : ".png")
                            : this.outputFile;
                    // A bitmap failure stops the whole batch, leaving files already written in
                    // place.
                    if (!this.exporter.renderPage(this.activity, note, file, this.drawBackground, this.drawGrid, this.useJpeg, this.keepDensity, this.width, this.height)) {
                        return Boolean.FALSE;
                    }
                }
            }

            return Boolean.TRUE;
        }

        @Override
        public final void onResult(Object result) {
            Boolean success = (Boolean) result;
            // A null or false result means a render failed.
            if (success != null && success) {
                if (!this.exporter.exportedPaths.isEmpty()) {
                    // Without a save path, the activity is cast to FiiNote and the first collected
                    // image is inserted into the open note. The cast throws for any other
                    // activity.
                    if (this.savePath == null) {
                        ((FiiNote) this.activity).sectionValues.insertFileWithOptions(new File(this.exporter.exportedPaths.get(0)), -1, 0, 71, null, null, false, false);
                    } else {
                        // Each saved file is announced through the media scanner broadcast so
                        // gallery apps can list it.
                        for (String path : this.exporter.exportedPaths) {
                            this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
                        }
                        if (this.saveToGallery) {
                            Toast.makeText(this.activity, R.string.note_exported, Toast.LENGTH_LONG).show();
                        } else {
                            // More than one URI is shared as a generic binary stream. A single
                            // image keeps its JPEG or PNG type.
                            String mimeType = this.exporter.shareUris.size() > 1 ? "application/octet-stream" : this.useJpeg ? "image/jpeg" : "image/png";
                            FileRenameDialog dialog = new FileRenameDialog(this.activity, this.outputFile, mimeType, exporter.titles.toString(), exporter.shareUris);
                            dialog.show();
                        }
                    }
                } else {
                    // Nothing was collected, for example when every note was empty, missing or
                    // encrypted.
                    Toast.makeText(this.activity, R.string.nonote, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this.activity, R.string.saverr, Toast.LENGTH_LONG).show();
            }
        }

    }
