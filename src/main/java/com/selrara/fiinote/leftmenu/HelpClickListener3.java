/*
 * Click handler that closes its host's side panel and then adds a note shortcut, passing the
 * string "8", the text of R.string.help and R.drawable.fii.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.wallet.univer.R;

final class HelpClickListener3 implements View.OnClickListener
{
	final WidgetPickerPanel p;
	final Activity activity;

	HelpClickListener3(WidgetPickerPanel p, Activity activity)
	{
		this.p = p;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		// Any activity other than the three recognized types skips the panel call but still gets
		// the shortcut.
		if (activity instanceof FiiNote)
			((FiiNote)activity).dataCache.togglePanel(true);
		else if (activity instanceof BrowserActivity)
			((BrowserActivity)activity).scrollLayout.togglePanel(true);
		else if (activity instanceof CalendarActivity)
			((CalendarActivity)activity).pageView.togglePanel(true);
		ShortcutHelper.addNoteShortcut(activity, "8", activity.getString(R.string.help), R.drawable.fii);
	}
}
