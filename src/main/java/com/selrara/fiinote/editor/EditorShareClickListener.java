/*
 * Click handler that opens the file picker with request code 63 over the storage paths, starting
 * in the last used directory, and routes the result to the editor's pickerCallback.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class EditorShareClickListener implements View.OnClickListener {
	final FiiNoteEditor owner;

	EditorShareClickListener(FiiNoteEditor fiiNoteEditor) {
		owner = fiiNoteEditor;
	}

	@Override
	public final void onClick(View v) {
		EditorIntentHandler.startPickerWithExtras(owner.activity, 63, null, false, NoteStorage.storagePaths(), AppSettings.getInstance(owner.activity).lastDirectory, owner.pickerCallback);
	}
}
