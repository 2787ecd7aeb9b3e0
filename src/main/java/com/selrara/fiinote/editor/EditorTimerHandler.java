/*
 * Main-thread handler for two repeating editor ticks: message 2 advances the level meter and
 * redraws the editor every 300 ms, and any other message updates playback progress while playing
 * and not paused. Both stop once the panel is null.
 */
package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class EditorTimerHandler extends Handler {
	final FiiNoteEditor owner;

	EditorTimerHandler(FiiNoteEditor fiiNoteEditor) {
		owner = fiiNoteEditor;
	}

	@Override
	public final void handleMessage(Message message) {
		if (owner.panel == null) {
			return;
		}

		if (message.what == 2) {
			if (owner.levelMeter != null) {
				owner.levelMeter.advanceCycle();
				owner.activity.editor.invalidate();
				// Re-posting itself keeps the meter looping until levelMeter becomes null.
				owner.handler.sendEmptyMessageDelayed(2, 300L);
			}
		} else if (!owner.paused) {
			if (owner.playing) {
				// Example: with n at 2350 the next tick comes 650 ms later, at 3000.
				int n = FiiNoteEditor.updateProgress(owner);
				// Schedule the next tick on the next whole second of playback
				sendMessageDelayed(obtainMessage(1), 1000 - n % 1000);
			}
		}
	}
}
