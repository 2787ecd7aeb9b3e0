package com.selrara.fiinote.leftmenu;

import com.selrara.fiinote.dialog.NewFolderDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * The new-folder action of the editor: asks for the folder to make in the notes store.
 */
final class NewFolderPanel {
	final FiiNote activity;

	NewFolderPanel(FiiNote activity) {
		this.activity = activity;
		NoteFolder store = NoteStorage.getNotesStore();
		new NewFolderDialog(activity, activity.categoryController, store, NoteStorage.colorForFolder(store.getPrefix())).show();
	}
}
