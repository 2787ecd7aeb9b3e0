/*
 * Sets the current note entry's priority from which of the given view ids was clicked, stamps its
 * created time and saves its folder, then shows the favorite notice and refreshes the editor
 * title.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

final class MenuItemClickListener implements View.OnClickListener {
	final TopMenuController owner;
	final int[] ids;
	final int splitIndex;

	MenuItemClickListener(TopMenuController controller, int[] idArray, int split) {
		owner = controller;
		ids = idArray;
		splitIndex = split;
	}

	@Override
	public final void onClick(View v) {
		int i = FileUtils.indexOf(ids, v.getId());
		// A click on a view not in ids gives -1 and does nothing, as does a missing current note
		// or a page with no entry.
		if (AppSettings.currentNote != null && i != -1) {
			NoteFolder store = NoteStorage.storeForPath(AppSettings.currentNote.storageId);
			NoteEntry entry = store.findEntry(AppSettings.currentNote.pageName);
			if (entry != null) {
				// The priority, the time and the save run under NoteStorage.lock together; example
				// with splitIndex 3: index 2 gives priority 2 and index 3 gives 4, so 3 is never
				// set here.
				synchronized (NoteStorage.lock) {
					// Values from the split index on skip one slot
					if (i < splitIndex) {
						entry.priority = i;
					} else {
						entry.priority = i + 1;
					}

					entry.created = System.currentTimeMillis();
					store.save(owner.editor);
				}

				FavNotifier.showFavorite(owner.editor, entry);
				owner.editor.refreshTitle();
			}
		}
	}
}
