/*
 * Handles the numbered-list entry by inserting a U+FFFC character carrying a NumberingSpan at the
 * editor cursor, then toggling the side panel.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.NumberingSpan;

final class TableInsertListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	TableInsertListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		this.activity.setModified(false);
		
		// The span starts at 1 with AppSettings.numberStyle, which LeftMenu's label hints at with
		// "(1. ;a. ;i. )".
		this.activity.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new NumberingSpan(1, 1, AppSettings.numberStyle, 0, null)), false, true);
		
		this.activity.dataCache.togglePanel(true);
	}
}
