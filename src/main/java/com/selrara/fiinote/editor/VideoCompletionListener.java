/*
 * When a video finishes, hides the overlay, then resets resumePosition, which pausePlayback would
 * otherwise leave at the end position, so the next showVideo does not seek.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoOverlay owner;

	VideoCompletionListener(VideoOverlay videoOverlay) {
		owner = videoOverlay;
	}

	@Override
	public final void onCompletion(MediaPlayer p1) {
		owner.pausePlayback();
		owner.resumePosition = 0;
	}
}
