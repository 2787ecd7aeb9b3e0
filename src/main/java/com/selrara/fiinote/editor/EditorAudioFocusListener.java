/*
 * Reacts to audio focus changes for the editor's player by releasing focus, pausing playback and
 * refreshing the player controls.
 */
package com.selrara.fiinote.editor;

import android.media.AudioManager;

final class EditorAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final FiiNoteEditor owner;

	EditorAudioFocusListener(FiiNoteEditor fiiNoteEditor) {
		owner = fiiNoteEditor;
	}

	@Override
	public final void onAudioFocusChange(int n) {
		// -1 is AudioManager.AUDIOFOCUS_LOSS, the permanent loss; transient losses and focus gains
		// are ignored.
		if (owner.audioManager != null && n == -1) {
			owner.audioManager.abandonAudioFocus(owner.focusListener);
			FiiNoteEditor.pauseForFocusLoss(owner);
			FiiNoteEditor.refreshPlayerUi(owner);
		}
	}
}
