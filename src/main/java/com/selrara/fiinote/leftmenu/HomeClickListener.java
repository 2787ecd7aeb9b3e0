/*
 * Handles the flag entry: it inserts a U+FFFC character carrying a FlaggedSpan at the editor
 * cursor, then toggles the side panel.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.FlaggedSpan;

final class HomeClickListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	HomeClickListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v)
	{
		this.activity.setModified(false);
		
		this.activity.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new FlaggedSpan(0, null)), false, true);
		this.activity.dataCache.togglePanel(true);
	}
}
