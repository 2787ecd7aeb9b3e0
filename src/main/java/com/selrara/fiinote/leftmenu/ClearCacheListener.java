/*
 * Handles the clear-cache button by asking for confirmation first. The deletion itself happens in
 * ClearCacheConfirmListener, which reaches the panel and the activity through this object's
 * fields.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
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
		DialogUtils.showChoiceDialog(this.activity, R.string.notice_title, 
				this.activity.getString(R.string.clear_cache_question), R.string.button_delete, new ClearCacheConfirmListener(this));
	}
}
