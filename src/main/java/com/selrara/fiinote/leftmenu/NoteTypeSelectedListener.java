/*
 * Reacts to spinner selections in NoteTypePanel. Choosing the trailing add-template entry opens
 * the template-creation settings panel; any real template just refreshes the panel's buttons.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;

final class NoteTypeSelectedListener implements AdapterView.OnItemSelectedListener
{
	final NoteTypePanel panel;
	final FiiNote activity;
	NoteTypeSelectedListener(NoteTypePanel panel, FiiNote activity)
	{
		this.panel = panel;
		this.activity = activity;
	}
	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		// the entry after the templates opens the template creation panel
		if (position == this.panel.noteTypes.length)
		{
			// The settings layout is shown first, and LeftMenuPanel4 is constructed only after
			// showPanel has run.
			this.activity.dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
			new LeftMenuPanel4(this.activity);
			return;
		}
		
		panel.updateButtonStates();
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent){}
}
