/*
 * Leaves the current activity for a find-in-browser search of the given text. It saves any
 * clipboard candidate to settings and pushes a return entry onto NavHelper. It notifies the
 * activity if it is an OnLockDismissListener, then starts BrowserActivity with the URL-encoded
 * text in a fiinote_find URI and finishes.
 */
package com.selrara.fiinote.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;

import java.net.URLEncoder;

final class FindInBrowserTask implements Runnable {

	final Activity context;
	final boolean fromHome;
	final String text;

	FindInBrowserTask(Activity act, boolean home, String t) {
		context = act;
		fromHome = home;
		text = t;
	}

	@Override
	public final void run() {
		String candidate = ImportDialog.getClipboardCandidate(context, true);
		if (candidate != null) {
			AppSettings.setClipboardText(candidate);
		}

		Intent intent;
		int tab;
		// The pushed entry depends on where the search started: from home the stack is reset and
		// tab 5 is pushed with no intent. From the editor it is an intent reopening FiiNote with
		// RUN_SELF on tab 1, and from the calendar a filter copy of its own intent on tab 3.
		if (fromHome) {
			NavHelper.clearStack();
			tab = 5;
			intent = null;
		} else {
			if (context instanceof FiiNote) {
				tab = 1;
				intent = new Intent(context,FiiNote.class);
				intent.putExtra("RUN_SELF", true);
			} else if (context instanceof CalendarActivity) {
				tab = 3;
				intent = context.getIntent();
				if (intent != null) {
					intent = intent.cloneFilter();
				}
			} else {
				// Any other activity stops here before pushing or launching anything; only the
				// clipboard step has run.
				return;
			}
		}
		NavHelper.push(intent,tab, 2);
		if(context instanceof OnLockDismissListener){
			((OnLockDismissListener)context).onDismissed();
		}

		String search = text;
		try {
			search = URLEncoder.encode(search, "UTF-8");
		} catch (Exception ignored) {
			// fall back to the unencoded text
		}
		intent = new Intent(context, BrowserActivity.class);
		intent.setData(Uri.parse("fiinote_find://"+search));
		context.startActivity(intent);
		context.finish();
    }
}
