/*
 * Input-dialog callbacks for renaming the category at key. onViewCreated fills the field with the
 * current name. onConfirm checks the new name, moves the folders while holding NoteStorage.lock,
 * and then reloads the panel at the new key.
 */
package com.selrara.fiinote.category;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.dialog.InputCallbacks;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.wallet.univer.R;

/**
 * Renames a folder ("##Name" or "##Group/Name") or a group ("$$$$Group", all of its folders):
 * the folders are made under the new name with their colour and template, the notes moved into
 * them and the old folders dropped.
 */
final class RenameCallback implements InputCallbacks {
	final CategoryContextMenu menu;
	final String key;

	RenameCallback(CategoryContextMenu menu, String key) {
		this.menu = menu;
		this.key = key;
	}

	/**
	 * From the stripped path it takes the text after "$$$$" for a group, after the last slash for
	 * a grouped folder, or after the leading "##" otherwise, e.g. "##Work/Plans" and "##Plans"
	 * both give "Plans".
	 */
	private String currentName() {
		String path = NoteStorage.stripFolder(key);
		if (path.startsWith("$$$$"))
			return path.substring(4);
		int slash = path.lastIndexOf('/');
		return path.substring(slash == -1 ? 2 : slash + 1);
	}

	@Override
	public final void onViewCreated(View view, View mainMessage) {
		EditText input = (EditText) view.findViewById(R.id.input_field);
		input.setText(currentName());
		input.selectAll();
	}

	@Override
	public final void onConfirm(View view) {
		// Slashes become spaces so a name cannot add a grouping level, e.g. "a/b" becomes "a b".
		String name = ((EditText) view.findViewById(R.id.input_field)).getText().toString().trim().replace('/', ' ');
		// An empty or unchanged name ends the dialog with nothing changed.
		if (name.length() == 0 || name.equals(currentName()))
			return;
		NoteFolder store = NoteStorage.storeForPath(key);
		String path = NoteStorage.stripFolder(key);
		String newKey;
		synchronized (NoteStorage.lock) {
			if (path.startsWith("$$$$")) {
				// The rename fails if the new group name already has folders, so two groups are
				// never merged.
				if (store.listSpecialNames(name).length > 0) {
					Toast.makeText(menu.host.host, R.string.operation_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				for (String folder : store.listSpecialNames(path.substring(4)))
					move(store, folder, "##" + name + folder.substring(folder.indexOf('/')));
				newKey = store.getPrefix() + "$$$$" + name;
			} else {
				int slash = path.lastIndexOf('/');
				// Keeps the group part, e.g. "##Work/Plans" renamed to Ideas gives "##Work/Ideas",
				// and "##Plans" gives "##Ideas".
				String target = (slash == -1 ? "##" : path.substring(0, slash + 1)) + name;
				if (store.hasFolder(target)) {
					Toast.makeText(menu.host.host, R.string.operation_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				move(store, path, target);
				newKey = store.getPrefix() + target;
			}
		}
		menu.host.reload(newKey, true, false, -1);
	}

	private void move(NoteFolder store, String from, String to) {
		store.create(menu.host.host, to, store.colorFor(from), store.getTemplateName(from));
		// The old folder is deleted only when moveNotesTo returns true; otherwise both folders
		// remain.
		if (NoteStorage.moveNotesTo(menu.host.host, store.listPaths(from), store, store.getPrefix() + to))
			store.deleteFolder(menu.host.host, from);
	}

	@Override
	public final void onNeutral(View view) {
	}

	@Override
	public final void onCancel(View view) {
	}
}
