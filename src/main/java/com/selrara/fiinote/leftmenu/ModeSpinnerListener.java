/*
 * Applies the second panel spinner's choice: the 0-based position becomes a 1-based value for
 * NoteDocument.applyAlignment, and then the panel status is redrawn so the save button and
 * template markers reflect the change.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.NoteDocument;

final class ModeSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final LeftMenuPanel4 panel;
	final FiiNote activity;
	ModeSpinnerListener(LeftMenuPanel4 panel, FiiNote activity) {
		this.panel = panel;
		this.activity = activity;
	}
	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Position 0 passes 1, mirroring refreshControls, which selects getFontStyle() - 1.
		NoteDocument.applyAlignment((FiiNoteBase) activity, position + 1);
		panel.updateStatus();
	}
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}
}
