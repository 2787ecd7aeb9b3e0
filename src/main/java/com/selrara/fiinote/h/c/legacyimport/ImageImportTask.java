/*
 * Background task that turns each given image file into its own note in one folder, then creates
 * and saves that folder and reports the first saved note's name. It holds the account sync lock
 * and then NoteStorage.lock while writing, and returns false when there is no account or any step
 * throws.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;

final class ImageImportTask implements Task {
	final String[] files;
	final Context act;
	final NoteFolder store;
	final String path;
	final TaskProgressDialog progress;
	/**
	 * Name of the first image that produced a note; it stays null if none did, and then folder
	 * creation is skipped.
	 */
	String name;

	ImageImportTask(String[] files, Context act, NoteFolder store, String path, TaskProgressDialog progress) {
		this.files = files;
		this.act = act;
		this.store = store;
		this.path = path;
		this.progress = progress;
		this.name = null;
	}

	private Boolean importImageFiles() {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {}
		try {
			Account account = Account.getInstance();
			if (account == null)
				return false;
			synchronized (account.syncLock) {
				synchronized (NoteStorage.lock) {
					// Each image is stamped one millisecond after the previous one, so three files
					// started at t get t, t+1 and t+2 and keep their order.
					long dt = System.currentTimeMillis();
					for (String f: files) {
						String nm = ImageImporter.saveImage(act, new File(f), store, path, dt, true);
						if (name == null && nm != null)
							name = nm;
						dt++;
						progress.incrementProgressBy(1);
					}
					if (name != null) {
						store.refresh();
						store.refresh();
						store.create(null, path, 0, null);
						store.save(act);
					}
				}
			}
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public final Object execute() {
		return importImageFiles();
	}

	@Override
	public final void onResult(Object result) {
		ShareImportResult.showImportResult(act, (Boolean) result, name, store.getPrefix() + path, false);
	}
}
