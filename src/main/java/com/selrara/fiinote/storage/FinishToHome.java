/*
 * Replaces the current activity with HomeActivity after notifying an OnLockDismissListener. The
 * NOTEBOOK extra is set only when leaving BrowserActivity or FiiNote.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class FinishToHome implements Runnable {
	final Activity activity;
	
	FinishToHome(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity instanceof OnLockDismissListener)
			((OnLockDismissListener)activity).onDismissed();
		
		Intent intent = new Intent(activity, HomeActivity.class);
		if (activity instanceof BrowserActivity || activity instanceof FiiNote)
			intent.putExtra("NOTEBOOK", true);
		
		activity.startActivity(intent);
		activity.finish();
		// overridePendingTransition has to follow startActivity and finish, so that it replaces
		// the default transition with fade-in and popup-enter.
		activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
	}
}
