package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Handler for the scroll messages of MenuScrollView.
 */
final class ScrollHandler extends Handler {
	final MenuScrollView scrollView;

	ScrollHandler(MenuScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive after the activity starts finishing are dropped.
		if (scrollView.activity.isFinishing()) return;
		// what 1 refreshes the scroll state. what 2 refreshes the top menu, passing whether the
		// current note is dark (isItalic holds the dark flag).
		if (msg.what == 1) {
			scrollView.updateUndoRedo();
		} else if (msg.what == 2) {
			scrollView.activity.topMenu.setScrollable(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
		}
	}
}
