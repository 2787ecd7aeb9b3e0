/*
 * Background task that saves shared text, plus an optional file, as a new note with a random id in
 * the notes store's "##unfiled" folder, then shows the result.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;

final class ShareTextTask implements Task {
	/**
	 * folderId and noteId are filled in only when the save starts; they stay null if text
	 * conversion fails first, and both go to the result dialog.
	 */
	String noteId;
	String folderId;
	final CharSequence text;
	final ShareIn activity;
	final File file;
	final CharSequence label;
	final String extension;
	final String subtitle;

	ShareTextTask(CharSequence c, ShareIn activity, File srcf, CharSequence title,
			String s, String s1) {
		text = c;
		this.activity = activity;
		this.file = srcf;
		this.label = title;
		this.extension = s;
		this.subtitle = s1;
	}

	private Boolean importText() {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {}
		try {
			FiiSpannableStringBuilder builder = SpanUtils.toSpannable(text);

			// Ids are chosen and the note is written under NoteStorage.lock so no other storage
			// change can come in between.
			synchronized (NoteStorage.lock) {
				folderId = NoteStorage.getNotesStore().getPrefix() +
						"##unfiled";
				noteId = NoteEntry.randomKey();
				ShareHandler.saveSharedNote(activity, file, label, extension, builder, folderId, noteId);
			}

			return true;
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public final Object execute() {
		return importText();
	}

	@Override
	public final void onResult(Object result) {
		ShareHandler.showImportResult(activity, (Boolean) result, folderId, noteId);
	}
}
