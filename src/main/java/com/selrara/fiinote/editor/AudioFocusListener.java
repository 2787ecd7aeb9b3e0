/*
 * Stops playback when the editor loses audio focus for good. On AUDIOFOCUS_LOSS it gives up focus,
 * stops and resets the player; every other focus change is ignored.
 */
package com.selrara.fiinote.editor;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	final FiiNoteEditor editor;

	AudioFocusListener(FiiNoteEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (editor.audioManager != null && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			editor.audioManager.abandonAudioFocus(editor.focusListener);
			editor.stop();
			FiiNoteEditor.resetPlayer(editor);
		}
	}
}
