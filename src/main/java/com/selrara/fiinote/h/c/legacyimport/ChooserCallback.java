/*
 * Receives the name entered in the new-folder dialog and passes the import on to the confirmation
 * step.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.selrara.fiinote.dialog.NameCallback;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

final class ChooserCallback implements NameCallback {
	final ChooserClickListener parent;

	ChooserCallback(ChooserClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onNameSelected(String name, String tag) {
		// The target folder is "##" followed by the sanitized tag, and the store is the one
		// NoteStorage resolves from the chosen name.
		NoteDialogs.confirmImport(parent.act, parent.path, NoteStorage
				.storeFor(name), "##" + FileUtils.sanitizeName(tag));
	}
}
