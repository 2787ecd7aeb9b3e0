package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.BulletSpan;

final class NumberListListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	NumberListListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v)
	{
		this.activity.setModified(false);
		
		// Inserts one placeholder character carrying a BulletSpan, a dot. This is the entry whose
		// label LeftMenu suffixes with "(. )".
		this.activity.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new BulletSpan(0, null)), false, true);
		this.activity.dataCache.togglePanel(true);
	}
}
