/*
 * Handles the clear-format button by delegating to the activity's formatter, which removes the
 * formatting.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class ClearFormatListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;

	ClearFormatListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		this.activity.formatter.clearFormat();
	}
}
