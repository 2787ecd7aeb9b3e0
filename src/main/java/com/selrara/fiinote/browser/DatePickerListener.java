/*
 * Passes the date chosen in a picker dialog, with the bound folder and paths, to
 * NoteStorage.selectNotes and fully reloads the browser list only when that call reports success.
 */
package com.selrara.fiinote.browser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

final class DatePickerListener implements DatePickerDialog.OnDateSetListener
{
	final BrowserActivity activity;
	final String[] paths;
	final NoteFolder noteRef;
	DatePickerListener(BrowserActivity activity,NoteFolder noteRef,String[] paths)
	{
		this.activity=activity;
		this.noteRef=noteRef;
		this.paths=paths;
	}
	@Override
	public final void onDateSet(DatePicker view, int year, int month, int date) {
		// month arrives zero-based from DatePickerDialog (January is 0) and is forwarded
		// unchanged.
		boolean success=NoteStorage.selectNotes(activity, noteRef, paths, year, month, date);
		if(success) {
			activity.reloadList(true,true);
		}

	}
}
