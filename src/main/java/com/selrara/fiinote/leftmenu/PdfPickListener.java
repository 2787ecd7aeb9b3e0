/*
 * Handles its panel button by closing the side panel and starting the file picker with request
 * code 31, filtered to "*.pdf" and opening in the PDF folder saved in the settings.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;

final class PdfPickListener implements View.OnClickListener
{
	final NoteTypePanel owner;
	final FiiNote activity;
	PdfPickListener(NoteTypePanel owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		// The panel is toggled before the picker starts, so it is already closed when the picker
		// returns.
		activity.dataCache.togglePanel(true);
		EditorIntentHandler.startPickerWithType(this.activity, 31, "*.pdf", true, null, AppSettings.getSettings(this.activity).pdfDir);
	}
}
