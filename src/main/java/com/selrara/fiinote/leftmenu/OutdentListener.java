/*
 * Handles the outdent button by calling the formatter's outdent with 29; IndentListener calls
 * indent with 28 for the reverse action.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class OutdentListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	OutdentListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		this.activity.formatter.outdent(29);
	}
}
