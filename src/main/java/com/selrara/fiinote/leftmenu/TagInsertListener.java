/*
 * One instance is shared by the four tagged insert buttons in LeftMenu; each tap inserts a
 * CodeSpan built from the tapped view's tag, then toggles the side panel.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CodeSpan;

final class TagInsertListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	TagInsertListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// The tag must be a numeric string; LeftMenu attaches this listener only to views tagged
		// "1", "3", "4" and "5".
		int tag = Integer.parseInt((String)v.getTag());
		this.activity.setModified(false);
		
		// Unlike the other insert listeners here, this call passes true as the second argument to
		// insertText.
		this.activity.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new CodeSpan(tag)), true, true);
		this.activity.dataCache.togglePanel(true);
	}

}
