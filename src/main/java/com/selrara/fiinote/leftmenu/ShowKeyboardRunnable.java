/*
 * Runnable that asks the input method manager to show the soft keyboard for the link panel's URL
 * field, with no flags.
 */
package com.selrara.fiinote.leftmenu;

import com.selrara.fiinote.editor.FiiNote;

final class ShowKeyboardRunnable implements Runnable
{
	final LinkPanel p;
	final FiiNote note;

	ShowKeyboardRunnable(LinkPanel p, FiiNote note)
	{
		this.p = p;
		this.note = note;
	}

	public final void run()
	{
		note.inputMethodManager.showSoftInput(p.urlField, 0);
	}
}
