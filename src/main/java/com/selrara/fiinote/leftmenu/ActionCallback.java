/*
 * Runs the panel's action when the target view fires this callback, following the same mode
 * branches as the action button. The owning ActionPanel supplies the query through buildQuery and
 * shares the searchStarted flag. Once that flag is set, here or by a panel listener, further calls
 * only return true. Depending on the mode, the query is searched, opened, inserted into the
 * current note as a tag, or applied as a link through the editor's category controller.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.PageLoader;

final class ActionCallback implements ViewCallback
{
	final int mode;
	final Activity activity;
	final ActionPanel owner;
	
	ActionCallback(final ActionPanel owner, int mode, final Activity activity)
	{
		this.owner = owner;
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public final boolean onAction(View view, boolean byUser)
	{
		// The flag is shared with the panel's buttons, so a click that already ran an action turns
		// this call into a no-op.
		if(!owner.searchStarted)
		{
			owner.searchStarted = true;
			if(mode == 0)
			{
				String condition = owner.buildQuery();
				if(condition !=null)
				{
					if(activity instanceof BrowserActivity)
						((BrowserActivity)activity).search(condition);
					else if(activity instanceof FiiNote)
					{
						// Results are shown only for an open note that is either not encrypted or
						// already unlocked; otherwise nothing happens.
						if(AppSettings.currentNote!=null && (!AppSettings.currentNote.encrypted || AppSettings.currentNote.unlockKey!=null))
						{
							int type = LinkResolver.getType(condition);
							String text = LinkResolver.getText(type, condition);
							LinkResolver.showResults((FiiNote)activity, 0, type, text, 0, false);
						}	
					}
					else
						LinkResolver.open(activity, condition, false);
				}
			}
			else if(mode == 4)
			{
				String condition = owner.buildQuery();
				if(condition != null && condition.startsWith("0_"))
				{
					if(AppSettings.currentNote!=null)
					{
						// The cached page is evicted and the editor prepared before the text
						// changes, the same order the click listener uses.
						PageLoader.getInstance().evict(AppSettings.currentNote.pageName);
						((FiiNote)owner.activity).prepareEdit(false);
						CalcBlockEditor.insertTag((FiiNote)owner.activity, (FiiSpannableStringBuilder) ((FiiNote)owner.activity).editor.getText(), condition.substring(2));
					}
				}
			}
			else if(mode == 1 || mode == 3)
			{
				String condition = owner.buildQuery();
				if(condition !=null && AppSettings.currentNote!=null)
				{
					PageLoader.getInstance().evict(AppSettings.currentNote.pageName);
					((FiiNote)owner.activity).prepareEdit(false);
					((FiiNote)owner.activity).editor.categoryController.applyLink(owner.textModel, 1, condition);
				}
			}
		}
		// True is returned whether or not an action ran.
		return true;
	}
}
