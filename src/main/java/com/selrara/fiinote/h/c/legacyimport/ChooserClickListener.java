/*
 * Handles a pick in the folder chooser. The new-folder entry opens a naming dialog; any other
 * entry resolves a store and a target folder name, then asks the user to confirm the import.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.NewItemDialog;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

final class ChooserClickListener implements
DialogInterface.OnClickListener {
	final String[] items;
	final Context act;
	final String path;

	ChooserClickListener(String[] items, Context act,
			String path) {
		this.items = items;
		this.act = act;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// items holds raw paths in list order, so which indexes straight into it; a bare "$$$$"
		// marks the new-folder entry.
		if ("$$$$".equals(NoteStorage.stripFolder(items[which]))) {
			String basic = NoteStorage.fileBaseName(path);

			NewItemDialog dlgQ = new NewItemDialog(act, NoteStorage
					.rootFolder(items[which]),
					new ChooserCallback(this), false, basic);
			dlgQ.show();
			dialog.dismiss();
			return;
		}
		NoteFolder store = NoteStorage.storeForPath(items[which]);
		String name;
		if (NoteStorage.isSpecialFolder(items[which]))
			name = NoteStorage.buildNotePath(act, store, path);
		else {
			name = NoteStorage.stripFolder(items[which]);
			// A "$$$$" prefix marks a new subfolder under the named folder, e.g. "$$$$work"
			// becomes "##work/" plus a subfolder name built from the archive's base name.
			if (name.startsWith("$$$$"))
				name = "##"
						+ name.substring(4)
						+ "/"
						+ store.newSubfolderName(
								act,
								name.substring(4),
								FileUtils.sanitizeName(NoteStorage.fileBaseName(path)));
		}
		NoteDialogs.confirmImport(act, path, store, name);
		dialog.dismiss();
	}
}
