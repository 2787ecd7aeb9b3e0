/*
 * Closes the activity with no exit animation after notifying an OnLockDismissListener. It then
 * sets AppSettings.exiting and clears both LockStore reserved keys.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;

import com.selrara.fiinote.commonviews.OnLockDismissListener;

final class FinishSimple implements Runnable {
	final Activity activity;
	
	FinishSimple(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity instanceof OnLockDismissListener)
			((OnLockDismissListener)activity).onDismissed();
		
		activity.getWindow().setWindowAnimations(0);
		activity.finish();
		
		AppSettings.exiting = true;
		LockStore.reservedKeyA = null;
		LockStore.reservedKeyB = null;
	}
}
