/*
 * Input-dialog callbacks that edit the path2 text of the media element held by
 * RenameNoteClickListener. onViewCreated fills the field with path2, or with the no-path string
 * when path2 is null. onConfirm writes the trimmed input back, and cancel and neutral do nothing.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.dialog.InputCallbacks;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class RenameDialogCallback implements InputCallbacks {
	final RenameNoteClickListener parent;
	RenameDialogCallback(RenameNoteClickListener renameNoteClickListener) {
		parent = renameNoteClickListener;
	}

	@Override
	public final void onConfirm(View contentView) {
		// The edit applies only to a writable note whose body still contains the item, and only
		// when pathWidth and pathHeight are both zero.
		if(!parent.note.readOnly &&
				AppSettings.currentNote.body.contains(parent.item) && parent.item.pathWidth == 0 && parent.item.pathHeight == 0) {
			// The undo record is taken before path2 changes, so undo can restore the previous
			// value.
			parent.note.undo.recordChange(parent.item, null);
			parent.item.path2 = ((EditText)contentView.findViewById(R.id.input_field)).getText().toString().trim();
			// Input that is blank or only whitespace is stored as null rather than as an empty
			// string.
			if(parent.item.path2.length() == 0) parent.item.path2 = null;
			// The body is marked dirty, the layer cache is cleared and a save is scheduled, so the
			// change is redrawn and persisted.
			AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
			parent.note.editor.layerCache.clear();
			parent.note.saveTimer.schedule();
		}
	}

	@Override
	public final void onViewCreated(View contentView, View topView2) {
		((EditText)contentView.findViewById(R.id.input_field)).setText(parent.item.path2 == null ? parent.note.getString(R.string.no_path) : parent.item.path2);
	}

	@Override
	public void onCancel(View contentView) {
	}

	@Override
	public void onNeutral(View contentView) {
	}
}
