/*
 * Handles the dock button in mode 1. In a FiiNote it marks the search started, shows the side
 * panel, prepares the editor and removes the link for the filter span given at construction, then
 * refreshes the undo and redo buttons. In any other activity it does nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.AttachmentSpan2;

final class FilterApplyListener implements View.OnClickListener
{
	final ActionPanel owner;
	final Activity activity;
	final AttachmentSpan2 filter;

	FilterApplyListener(final ActionPanel owner, final Activity activity, final AttachmentSpan2 filter)
	{
		this.owner = owner;
		this.activity = activity;
		this.filter = filter;
	}
	
	@Override
	public final void onClick(View e)
	{
		if(activity instanceof FiiNote)
		{
			owner.searchStarted = true;
			owner.showMenu();
			((FiiNote)activity).prepareEdit(false);
			((FiiNote)activity).editor.categoryController.removeLink(filter);
			((FiiNote)activity).topMenu.scrollView.updateUndoRedo();
		}
	}
}
