/*
 * Reruns LoginDialog.runWithProgress for the stored activity and request code. The Wi-Fi-only sync
 * setting is read when run() executes rather than at construction, so a change made in between is
 * used.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;

import com.selrara.fiinote.storage.AppSettings;

final class DelayedRetryRunnable implements Runnable {
	final Activity activity;
	final int requestCode;

	DelayedRetryRunnable(final Activity activity, final int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void run() {
		LoginDialog.runWithProgress(activity, requestCode, AppSettings.get(activity).syncOnWifiOnly);
	}
}
