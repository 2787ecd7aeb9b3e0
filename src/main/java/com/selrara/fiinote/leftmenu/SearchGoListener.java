/*
 * Handles the dock button in mode 0 within a FiiNote. It marks the search started, shows the side
 * panel, builds the query and, when a note is open, shows the matching results in the editor. If
 * that note is encrypted and has no unlock key, it opens a NameInputDialog instead of showing
 * results.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;

final class SearchGoListener implements View.OnClickListener
{
	final ActionPanel owner;
	final Activity activity;
	

	SearchGoListener(final ActionPanel owner, final Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View e)
	{
		owner.searchStarted = true;
		owner.showMenu();
		String condition = owner.buildQuery();
		if(condition !=null && AppSettings.currentNote!=null)
		{
			if(!AppSettings.currentNote.encrypted || AppSettings.currentNote.unlockKey!=null)
			{
				int type = LinkResolver.getType(condition);
				String text = LinkResolver.getText(type, condition);
				LinkResolver.showResults((FiiNote)activity, 0, type, text, 0, false);
			}
			else
			{
				NameInputDialog dialog = new NameInputDialog(activity, null, null,false);
				dialog.showDialog();
			}	
			
		}
	}
}
