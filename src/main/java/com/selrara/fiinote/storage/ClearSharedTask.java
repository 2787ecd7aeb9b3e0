/*
 * Shows the interstitial held by AdHelper, and does nothing when AdHelper.interstitial is null at
 * run time.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.transfer.AdHelper;

final class ClearSharedTask implements Runnable {
	final NoteDocument note;
	
	ClearSharedTask(NoteDocument note) {
		this.note = note;
	}

	@Override
	public void run() {
		if (AdHelper.interstitial != null)
			AdHelper.showInterstitial();
	}
}
