/*
 * Apply-button handler of the link panel in edit mode; it re-applies the span captured when the
 * panel was built, not the text now in the URL field.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.AttachmentSpan2;

final class ApplyLinkListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;
	final AttachmentSpan2 info;

	ApplyLinkListener(LinkPanel p, FiiNote note, AttachmentSpan2 info)
	{
		this.p = p;
		this.note = note;
		this.info = info;
	}

	public final void onClick(View v)
	{
		if (note instanceof FiiNote)
		{
			// Marked first so the panel's tag callback does not apply the edit a second time.
			p.handled = true;
			note.dataCache.togglePanel(true);
			FiiNote nf = note;
			nf.setToolbarVisible(false);
			nf.editor.categoryController.applySpan(info);
			nf.refresh();
		}
	}
}
