/*
 * Handles the panel's action button. It marks the search as started, shows the side panel, builds
 * the query from the panel and then acts according to the mode. Mode 0 searches in the browser or
 * opens the query through LinkResolver. Mode 2 appends the query as an attachment to the shared
 * text and inserts it over the start..end range. Mode 4 inserts a plain query as a tag, and any
 * other mode in a FiiNote applies the query as a link. Unlike ActionCallback, it does not check
 * searchStarted first, so every click acts.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.text.AttachmentSpan2;

final class ActionClickListener implements View.OnClickListener
{
	final ActionPanel owner;
	final CharSequence sequence;
	final int mode;
	final Activity activity;
	final int start, end;
	
	ActionClickListener(ActionPanel owner, int mode, final Activity activity, CharSequence sequence, final int start, final int end)
	{
		this.owner = owner;
		this.mode = mode;
		this.activity = activity;
		this.sequence = sequence;
		this.start = start;
		this.end = end;
	}
	@Override
	public final void onClick(View e)
	{
		// Setting the flag here makes a later ActionCallback invocation on the same panel do
		// nothing.
		owner.searchStarted = true;
		owner.showMenu();
		if(mode == 0)
		{
			String condition = owner.buildQuery();
			if(condition !=null)
			{
				if(activity instanceof BrowserActivity)
					((BrowserActivity)activity).search(condition);
				else
					LinkResolver.open(activity, condition, false);
			}
	
		}
		else if(mode == 2)
		{
			String condition = owner.buildQuery();
			// The shared sequence is cast to FiiSpannableStringBuilder, so this branch requires
			// shared text of that type. start and end are the range passed to the panel's
			// constructor.
			if(condition !=null && activity instanceof FiiNote && AppSettings.currentNote!=null)
			{
				PageLoader.getInstance().evict(AppSettings.currentNote.pageName);
				((FiiNote)activity).editor.categoryController.insertAt(AttachmentSpan2.appendAttachment((FiiSpannableStringBuilder) sequence, condition, 1, 6), start,end);
			}
		}
		else if(mode == 4)
		{
			String condition = owner.buildQuery();
			if(condition != null && condition.startsWith("0_"))
			{
				if(AppSettings.currentNote!=null)
				{
					PageLoader.getInstance().evict(AppSettings.currentNote.pageName);
					((FiiNote)owner.activity).prepareEdit(false);
					CalcBlockEditor.insertTag((FiiNote)owner.activity, (FiiSpannableStringBuilder) ((FiiNote)owner.activity).editor.getText(), condition.substring(2));
				}
			}
		}
		else if(activity instanceof FiiNote)
		{
			// This branch covers the remaining modes, such as 1 and 3, and is reached only when
			// the host activity is a FiiNote.
			String condition = owner.buildQuery();
			if(condition !=null && AppSettings.currentNote!=null)
			{
				PageLoader.getInstance().evict(AppSettings.currentNote.pageName);
				((FiiNote)owner.activity).prepareEdit(false);
				((FiiNote)owner.activity).editor.categoryController.applyLink(owner.textModel, 1, condition);
			}
		}
	}
}
