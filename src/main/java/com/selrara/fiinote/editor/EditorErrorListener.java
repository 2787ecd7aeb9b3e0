/*
 * Handles media player errors for the editor by showing a playback error message and stopping the
 * editor's player.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.media.MediaPlayer;

final class EditorErrorListener implements MediaPlayer.OnErrorListener {
	final FiiNoteEditor owner;

	EditorErrorListener(FiiNoteEditor fiiNoteEditor) {
		owner = fiiNoteEditor;
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int n, int n2) {
		owner.activity.showMessage(owner.activity.getString(R.string.playback_error), 0);
		owner.stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
