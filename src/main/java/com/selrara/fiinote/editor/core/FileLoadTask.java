/*
 * Copies a picked file into the current note's attachment folder and inserts an attachment span
 * for it at the cursor. execute does the copy, keeps the copy in loaded and returns a Boolean.
 * When that Boolean is true, onResult dismisses popups and inserts the text with the attachment
 * appended, through the editor's categoryController. onResult relies on loaded having been set by
 * a successful execute.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.text.AttachmentSpan2;

import java.io.File;

final class FileLoadTask implements Task {
    final SpanUtils owner;
    final CharSequence text;
    final int cursor;
    final boolean keepFormatting;
    final File file;
    File loaded;

    FileLoadTask(SpanUtils owner, File file, boolean keepFiles, CharSequence text, int cursor) {
        this.owner = owner;
        this.file = file;
        keepFormatting = keepFiles;
        this.text = text;
        this.cursor = cursor;
    }

    @Override
    public final Object execute() {
        boolean success = false;
        // A missing source file or no open note skips the copy, and the result stays false.
        if(file.exists() && AppSettings.currentNote != null) {
            // The copy keeps the source file's extension, and keepFormatting is passed straight to
            // copyToDir.
            loaded = com.selrara.fiinote.util.FileUtils.copyToDir(file, AppSettings.currentNote.getAttachDir(), com.selrara.fiinote.util.FileUtils.getExtension(file.getName()), keepFormatting);
            if(loaded != null) {
                success = true;
            }
        }
        return success;
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean)result;
        if(success != null && success.booleanValue()) {
            owner.activity.dismissPopups(true);
            // The attachment is appended to text itself when it is already a
            // FiiSpannableStringBuilder. Otherwise it goes on a new builder over text, or over the
            // copy's file name when text is null; the span is placed at cursor.
            owner.activity.editor.categoryController.insertText((CharSequence)AttachmentSpan2.appendAttachment(text != null && text instanceof FiiSpannableStringBuilder ? (FiiSpannableStringBuilder)text : new FiiSpannableStringBuilder(text != null ? text : loaded.getName()), loaded.getName(), 4, cursor), true, false);
        }
    }
}
