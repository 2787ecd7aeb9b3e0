/*
 * Runnable that opens LegacyNoteParser's import path dialog for ShareIn.sourcePath, with the store
 * from NoteStorage.getNotesStore as the target.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.h.c.legacyimport.LegacyNoteParser;
import com.selrara.fiinote.util.FileUtils;

final class SendTask implements
														Runnable {
		final ShareIn activity;
	
		SendTask(ShareIn shareIn) {
			activity = shareIn;
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			LegacyNoteParser.showImportPathDialog(activity, activity.sourcePath, NoteStorage.getNotesStore());
		}
	};
