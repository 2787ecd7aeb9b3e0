package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;

final class ClearCacheListener implements View.OnClickListener
{
	final NoteTypePanel owner;
	final FiiNote activity;
	ClearCacheListener(NoteTypePanel owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Only asks for confirmation. Deletion happens in ClearCacheConfirmListener after the user
		// agrees.
		DialogUtils.showChoiceDialog(this.activity, 2131296648, 
				this.activity.getString(2131296787), 2131296786, new ClearCacheConfirmListener(this));
	}
}
