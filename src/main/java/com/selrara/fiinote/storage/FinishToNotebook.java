/*
 * Replaces the current activity with HomeActivity, always opened with NOTEBOOK set to true, after
 * notifying an OnLockDismissListener. It uses a fade-in and popup-enter transition whatever the
 * current activity is.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.wallet.univer.R;

final class FinishToNotebook implements Runnable {
	final Activity activity;
	
	FinishToNotebook(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity instanceof OnLockDismissListener)
			((OnLockDismissListener)activity).onDismissed();
		
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("NOTEBOOK", true);
		
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
	}
}
