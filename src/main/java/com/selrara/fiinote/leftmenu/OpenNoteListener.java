/*
 * Handles the dock button in mode 3. It switches the current folder to the panel's restored tag,
 * so tag "work" gives "##notes/work", then asks the FiiNote to reload.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class OpenNoteListener implements View.OnClickListener
{
	final ActionPanel owner;
	final Activity activity;

	OpenNoteListener(final ActionPanel owner, final Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View e)
	{
		AppSettings.setCurrentFolder("##notes/"+owner.tag);
		((FiiNote)activity).reload(false, true);
	}
}
