/*
 * Handles the indent button by calling the formatter's indent with 28; OutdentListener calls
 * outdent with 29 for the reverse action.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class IndentListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	IndentListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v)
	{
		this.activity.formatter.indent(28);
	}
}
