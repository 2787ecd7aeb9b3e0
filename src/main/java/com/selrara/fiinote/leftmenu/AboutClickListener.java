/*
 * Click handler that closes the side panel of whichever host screen it was built for, then asks
 * the shortcut helper for a notification shortcut.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.shortcut.ShortcutHelper;

final class AboutClickListener implements View.OnClickListener
{
	final WidgetPickerPanel p;
	final Activity activity;

	AboutClickListener(WidgetPickerPanel p, Activity activity)
	{
		this.p = p;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		// The host is matched by type; on any other activity no panel call happens, but the
		// shortcut is still added.
		if (activity instanceof FiiNote)
			((FiiNote)activity).dataCache.togglePanel(true);
		else if (activity instanceof BrowserActivity)
			((BrowserActivity)activity).scrollLayout.togglePanel(true);
		else if (activity instanceof CalendarActivity)
			((CalendarActivity)activity).pageView.togglePanel(true);
		ShortcutHelper.addNotificationShortcut(activity);
	}
}
