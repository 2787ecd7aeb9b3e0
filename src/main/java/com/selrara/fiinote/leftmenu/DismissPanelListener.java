/*
 * Closes the link panel without inserting, setting handled so the panel's tag callback skips
 * applying the typed link.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class DismissPanelListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;

	DismissPanelListener(LinkPanel p, FiiNote note)
	{
		this.p = p;
		this.note = note;
	}

	public final void onClick(View v)
	{
		p.handled = true;
		note.dataCache.togglePanel(true);
	}
}
