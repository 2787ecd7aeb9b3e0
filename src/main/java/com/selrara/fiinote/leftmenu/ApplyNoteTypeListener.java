/*
 * Handles the apply-template button: it assigns the template picked in the panel's spinner to the
 * folder of the open note, then refreshes the panel's button states. If the open note passed both
 * stored-copy checks just before the change, it also re-applies the document settings through
 * NoteDocument.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.editor.FiiNote;

final class ApplyNoteTypeListener implements View.OnClickListener
{
	final NoteTypePanel panel;
	final FiiNote activity;
	ApplyNoteTypeListener(NoteTypePanel panel, FiiNote activity)
	{
		this.panel = panel;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		int selected = this.panel.typeSpinner.getSelectedItemPosition();
		// The spinner has one more entry than noteTypes, and that last entry is the add-template
		// item, so there is no template to apply at that position.
		if (selected != this.panel.noteTypes.length)
		{
			// This is read before setFolderTemplate runs, so the decision below reflects the note
			// as it was before the template change.
			boolean appliedFromStored = AppSettings.currentNote.isSameAsStored() && !AppSettings.currentNote.isChangedFromStored();
			NoteStorage.storeForPath(AppSettings.currentNote.storageId).setFolderTemplate(this.activity, NoteStorage.stripFolder(AppSettings.currentNote.storageId), this.panel.noteTypes[selected].path);
			this.panel.updateButtonStates();
			
			if (appliedFromStored)
				NoteDocument.applyDocSettings(this.activity, null, true);
		}
	}
}
