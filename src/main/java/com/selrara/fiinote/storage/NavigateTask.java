/*
 * Carries out a back step to a stored NavEntry. It first saves any clipboard candidate as pending
 * text. It then either opens HomeActivity for kinds 4 and 5, or starts the entry's intent and
 * finishes the current activity.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class NavigateTask implements Runnable {
	final NavEntry entry;
	final Activity activity;
	
	NavigateTask(Activity activity, NavEntry entry) {
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void run() {
		String clipboard = ImportDialog.getClipboardCandidate(activity, true);

		if (clipboard != null) {
			AppSettings.setPendingText(clipboard);
		}
		
		if (entry.kind == 5 || entry.kind == 4) {
			if (activity instanceof OnLockDismissListener) ((OnLockDismissListener)activity).onDismissed();
			Intent intent = new Intent(activity, HomeActivity.class);
			// Kind 5 opens the notebook view; kind 4 opens HomeActivity without the extra.
			if (entry.kind == 5) {
				intent.putExtra("NOTEBOOK", true);
			}
			activity.startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
		} else {
			// In BrowserActivity, an entry whose data URI host is "n9" switches the filter to 9 in
			// place and keeps the activity open.
			if (activity instanceof BrowserActivity) {
				Uri uri = entry.intent.getData();
				if (uri != null) {
					String query = uri.getHost();
					if (query != null && query.equals("n9")) {
						((BrowserActivity)activity).setFilterType(9);
						return;
					}
				}
			}
			
			if (activity instanceof OnLockDismissListener)
				((OnLockDismissListener)activity).onDismissed();

			activity.startActivity(entry.intent);
			activity.finish();

			// The exit animation depends on the pair of activity and kind: kind 1 leaving
			// BrowserActivity, or kind 2 leaving FiiNote; other cases keep the default transition.
			if (activity instanceof BrowserActivity && entry.kind == 1) {
				activity.overridePendingTransition(R.anim.abc_popup_exit, R.anim.abc_fade_out);
			} else if (activity instanceof FiiNote && entry.kind == 2) {
				activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
			}
		}
	}
}
