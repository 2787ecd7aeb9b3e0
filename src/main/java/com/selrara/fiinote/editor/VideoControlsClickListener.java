/*
 * Share button handler for VideoControls that forwards the click to VideoOverlay.shareVideo, which
 * pauses playback and shares the current file.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class VideoControlsClickListener implements View.OnClickListener {
	final VideoControls controls;
	final VideoOverlay owner;

	VideoControlsClickListener(VideoControls videoControls, VideoOverlay videoOverlay) {
		controls = videoControls;
		owner = videoOverlay;
	}

	@Override
	public final void onClick(View v) {
		owner.shareVideo();
	}
}
