/*
 * Drives the rename dialog for one note, found by noteKey in the current folder's store when
 * filterType is -1 and through findNote otherwise. onViewCreated fills the input with the current
 * label, or shows the fallback label as a hint, and onConfirm writes a changed title into the
 * note's document, saves it and redraws the list.
 */
package com.selrara.fiinote.browser;

import com.wallet.univer.R;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.dialog.InputCallbacks;

import java.io.File;

final class NoteTitleEditor implements InputCallbacks
{
	final BrowserActivity activity;
	final String noteKey;
	NoteTitleEditor(BrowserActivity activity,String noteKey)
	{
		this.activity=activity;
		this.noteKey=noteKey;
	}
	@Override
	public final void onConfirm(View dialogView)
	{
		boolean updated=false;
		NoteEntry note=activity.filterType==-1?NoteStorage.storeForPath(activity.folderPath).getNote(noteKey):NoteStorage.findNote(noteKey, null, false);
		if(note!=null)
		{
			EditText etTitle=(EditText)dialogView.findViewById(R.id.input_field);
			String newTitle=etTitle.getText().toString().trim();
			// A blank entry becomes null, so saving clears the title.
			if(newTitle.length()==0)
				newTitle=null;
			// The reference test covers both being null and equals covers differing text, so an
			// unchanged title skips loading and saving.
			if(newTitle!=note.label&&(newTitle==null||!newTitle.equals(note.label)))
			{
				NoteDocument doc;
				// An existing note file is loaded so its other content is kept, and a failed load
				// aborts; otherwise a new document is made for the same folder and file name.
				if(new File(NoteDocument.buildNoteFilePath(note.folder, note.fileName)).exists())
				{
					doc=NoteDocument.loadFromInfo(note,-1,false,false);
					if(doc==null)
						return;
				}
				else
				{
					doc=new NoteDocument(note.folder,note.fileName,null, null);
				}
				doc.title=newTitle;
				doc.hasFontFile=doc.title!=null;
				doc.dirty=true;
				// A failed save returns early, so the list is not redrawn.
				if(!doc.saveNote(activity, false, true, true))
					return;
				updated=true;
			}
			if(updated)
			{
				activity.listView.invalidateViews();
			}
		}
	}
	@Override
	public final void onCancel(View view) {}
	@Override
	public final void onViewCreated(View dialogView, View view)
	{
		NoteEntry note=activity.filterType==-1?NoteStorage.storeForPath(activity.folderPath).getNote(noteKey):NoteStorage.findNote(noteKey, null, false);
		if(note!=null)
		{
			EditText etTitle=(EditText)dialogView.findViewById(R.id.input_field);
	    	String oldLabel=note.getLabel(false);
	    	if(oldLabel==null)
	    		etTitle.setHint(note.getLabel(true));
	    	else
	    	{
	    		etTitle.setText(oldLabel);
	    		// The whole existing label is selected so typing replaces it.
	    		etTitle.setSelection(0,oldLabel.length());
	    	}
		}
	}
	@Override
	public final void onNeutral(View dialogView) {}
}
