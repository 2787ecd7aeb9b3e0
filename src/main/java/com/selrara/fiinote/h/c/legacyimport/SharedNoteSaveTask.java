/*
 * Background task for sharing content into an existing note: execute merges the shared text, an
 * optional bold header and an optional file attachment into the loaded note and saves it, or hands
 * everything to ShareHandler.saveSharedNote as a new note. onResult reports folderPath and
 * notePath through ShareHandler. The lookup, merge and save all run under NoteStorage.lock.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;

// Appends the shared content to the note with the given title. If that note's
// file is missing or unreadable, a new unfiled note is created instead.
final class SharedNoteSaveTask implements Task {
    final CharSequence text;
    final NoteFolder store;
    final String title;
    final ShareIn shareIn;
    final File file;
    final CharSequence header;
    final String encoding;
    final String tag;

    String folderPath;
    String notePath;

    SharedNoteSaveTask(CharSequence _text, NoteFolder _store, String _title, ShareIn _shareIn, File _file, CharSequence _header, String encoding,
                       String tag) {
        super();
        this.text = _text;
        this.store = _store;
        this.title = _title;
        this.shareIn = _shareIn;
        this.file = _file;
        this.header = _header;
        this.encoding = encoding;
        this.tag = tag;
    }

    @Override
    public Object execute() {
        try {
            try {
                Thread.sleep(1000);
            } catch (final Exception ex) {
            }
            // The shared text is converted to a spannable before the storage lock is taken.
            final FiiSpannableStringBuilder sb = SpanUtils.toSpannable(this.text);
            synchronized (NoteStorage.lock) {
                final NoteEntry entry = this.store.findEntry(this.title);
                if (entry != null) {
                    final File noteFile = new File(NoteDocument.buildNoteFilePath(entry.folder, entry.fileName));
                    if (noteFile.exists() && noteFile.canRead()) {
                        // The paths are set before loading, so onResult reports this note even
                        // when the load or save later fails.
                        this.notePath = this.title;
                        this.folderPath = entry.folder;

                        final ShareIn self = this.shareIn;
                        final File file = this.file;
                        final CharSequence header = this.header;
                        final String encoding = this.encoding;

                        final NoteDocument doc = NoteDocument.loadFromFile(entry.folder, entry.fileName, noteFile, -1, false, false);
                        // A missing or encrypted note is not merged into; the IOException makes
                        // the result FALSE instead of falling back to a new note.
                        if (doc == null || doc.encrypted) {
                            throw new IOException();
                        }

                        if (file != null) {
                            // Files over 20 MB are linked in place instead of being copied into the note
                            if (file.length() > 20971520L) {
                                sb.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(file.getName()), "file://" + file.getAbsolutePath(),
                                        3, 7));
                            } else {
                                // Smaller files are copied into the note's attachment directory
                                // keeping their extension; a failed copy returns false before
                                // anything is saved.
                                final File dest = FileUtils.copyToDir(file, NoteDocument.buildAttachDir(entry.folder, entry.fileName),
                                        FileUtils.getExtension(file.getName()), false);
                                if (dest == null) {
                                    return false;
                                }
                                // The encoding string is parsed into the text flags given to the
                                // copied attachment's span.
                                final int textFlags = SpanUtils.parseFlags(encoding);
                                sb.append(AttachmentSpan2
                                        .appendAttachment(new FiiSpannableStringBuilder(file.getName()), dest.getName(), 4, textFlags));
                            }
                        }

                        if (header != null && header.length() > 0) {
                            // The header goes on its own line at the top of the shared content,
                            // and the bold span covers just the header; SPAN_EXCLUSIVE_INCLUSIVE
                            // lets text inserted right after it extend the bold.
                            sb.insert(0, header + "\n");
                            sb.setSpan(new BoldStyleSpan(), 0, header.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }

                        // An absent or empty note body is simply replaced by the shared content.
                        if (doc.text == null) {
                            doc.text = sb;
                        } else {
                            SpanUtils.normalize((SpannableStringBuilder) doc.text);
                            if (doc.text.length() == 0) {
                                doc.text = sb;
                            } else {
                                // A placeholder space gives applyParagraph a one-character range
                                // at the end of the note, and is then replaced by the shared
                                // content prefixed with a blank line. Example: "abc" becomes "abc
                                // " and then "abc\n\nnew" for shared text "new".
                                doc.text.append(' ');
                                SpanUtils.applyParagraph(null, doc.text, doc.text.length() - 1, doc.text.length());
                                sb.insert(0, "\n\n");
                                doc.text.replace(doc.text.length() - 1, doc.text.length(), sb);
                            }
                        }

                        doc.dirtyText = true;

                        if (!doc.saveNote(self, true, false, true)) {
                            return false;
                        }
                        return true;
                    }
                }
                // No entry for the title, or an unreadable note file, falls through to a new note
                // with a random key in ##unfiled under the store path; this branch reports TRUE
                // once saveSharedNote returns without throwing.
                this.folderPath = this.store.getPath() + "##unfiled";
                this.notePath = NoteEntry.randomKey();
                ShareHandler.saveSharedNote(this.shareIn, this.file, this.header, this.encoding, sb, this.folderPath, this.notePath);
                return Boolean.TRUE;
            }
        } catch (final Exception ex) {
            // Any exception thrown inside, such as from loading, copying or saving, makes the
            // result FALSE.
            return Boolean.FALSE;
        }
    }

    @Override
    public void onResult(final Object result) {
        ShareHandler.showImportResult(this.shareIn, (Boolean) result, this.folderPath, this.notePath);
    }
}
