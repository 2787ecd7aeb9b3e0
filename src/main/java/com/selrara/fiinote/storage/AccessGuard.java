package com.selrara.fiinote.storage;

import android.app.Activity;

/**
 * Guards the current folder: a folder locked with the device's screen lock takes no new note from
 * the add button.
 */
public final class AccessGuard {

	/**
	 * True when the current folder is locked; with unlock set, its unlock screen comes up.
	 */
	public static boolean block(Activity activity, boolean unlock) {
		String folder = AppSettings.currentFolder;
		if (folder == null || LockStore.isUnlocked(activity, folder))
			return false;
		if (unlock)
			LockStore.tryUnlock(activity, folder);
		return true;
	}
}
