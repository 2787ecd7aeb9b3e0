/*
 * Handles the checklist entry: it inserts a checkbox marker at the editor cursor and then toggles
 * the side panel.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckBoxSpan;

final class BulletListListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	BulletListListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		this.activity.setModified(false);
		
		// The single object-replacement character U+FFFC is the text the CheckBoxSpan is attached
		// to; LeftMenu labels this entry with the suffix "(v )".
		this.activity.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new CheckBoxSpan(0, null)), false, true);
		this.activity.dataCache.togglePanel(true);
	}
}
