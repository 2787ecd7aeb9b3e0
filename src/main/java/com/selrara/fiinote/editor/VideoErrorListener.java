/*
 * On a playback error, shows the error message, hides the overlay and resets the resume position
 * to 0; returning true keeps MediaPlayer from also calling the completion listener.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final VideoOverlay owner;

	VideoErrorListener(VideoOverlay videoOverlay) {
		owner = videoOverlay;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		owner.activity.showMessage(owner.activity.getString(R.string.playback_error), 0);
		owner.pausePlayback();
		owner.resumePosition = 0;
		return true;
	}
}
