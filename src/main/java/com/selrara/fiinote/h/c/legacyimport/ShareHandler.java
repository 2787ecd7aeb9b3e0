/*
 * Saves content shared into the app as a note, either in the default unfiled folder or in a chosen
 * folder. Each case runs as a background task behind a progress dialog and then reports the
 * outcome. saveSharedNote does the writing: it attaches the shared file first, then stores the
 * text as a new note.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class ShareHandler {
	/**
	 * A null or false result shows a failure toast and closes the activity; success offers a
	 * restart, and cancelling that dialog also closes the activity.
	 */
	protected static void showImportResult(Activity act, Boolean result, String nm, String path) {
		if (result == null || !result) {
			Toast.makeText(act, R.string.operation_failed, Toast.LENGTH_LONG).show();
			act.finish();
		} else
			FileUtils.dialogBuilder((Context) act).setTitle(R.string.notice_title).setMessage(R.string.legacy_import_restart).setCancelable(true).setOnCancelListener(new FinishOnCancelListener(act)).setPositiveButton(
					android.R.string.cancel, new DismissOnClickListener()).setNegativeButton(R.string.restart_label, new RestartAppOnClickListener(act, nm, path)).show();
	}

	public static void shareFile(ShareIn activity, File srcf, CharSequence title,
			CharSequence content, String mime, String name) {
		TaskProgressDialog progress = new TaskProgressDialog<>(activity, R.string.please_wait_label, -1, null);
		progress.setTask(new ShareTextTask(content, activity,
				srcf, title, mime, name));
		progress.show();
	}

	public static void shareFileToFolder(ShareIn activity, File srcf, CharSequence title,
			CharSequence content, String mime, String name, NoteFolder store, String path) {
		TaskProgressDialog progress = new TaskProgressDialog<>(activity, R.string.please_wait_label, -1, null);
		progress.setTask(new SharedNoteSaveTask(content,
				store, path, activity, srcf, title, mime, name));
		progress.show();
	}

	static void saveSharedNote(ShareIn activity, File file, CharSequence label, String extension,
			FiiSpannableStringBuilder builder, String folderId, String noteId) throws IOException {
		// A null file saves the text alone, with no attachment.
		if (file != null) {
			// files up to 20 MB are copied into the note, larger ones are linked
			if (file.length() <= 20971520L) {
				// The copy keeps the original extension; a failed copy throws, so the task reports
				// failure.
				File pf = FileUtils.copyToDir(file, NoteDocument.buildAttachDir(
						folderId, noteId), FileUtils.getExtension(file.getName()), false);
				if (pf == null)
					throw new IOException();
				int type = SpanUtils.attachmentTypeFor(extension);
				builder.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(file.getName()), pf.getName(), 4, type));
			}
			else
				builder.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(file.getName()), "file://" + file.getAbsolutePath(), 3, 7));
		}
		NoteDocument item = new NoteDocument(folderId,
				noteId, null, null);
		item.text = builder;
		item.createdAt = System.currentTimeMillis();
		item.dirtyText = true;
		// hasFontFile is set exactly when a title was given.
		item.title = label != null ? label.toString() : null;
		item.hasFontFile = (item.title != null);
		// A failed save throws, so callers report failure rather than success.
		if (!item.saveNote(activity, true, false, true)) {
			throw new IOException();
		}
	}
}
