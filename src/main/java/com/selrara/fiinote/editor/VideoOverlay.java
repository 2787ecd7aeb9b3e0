/*
 * Shows a note's video element in a VideoView placed over the editor. The constructor inserts the
 * view at index 2 of the video_root frame, hidden and neither clickable nor focusable. showVideo
 * either resumes the path already loaded or loads a new one, then maps the element's bounds
 * through its matrix, the note scale, the editor zoom and the scroll to set the view's size and
 * margins. pausePlayback stores the position and duration used to resume and hides the view;
 * shareVideo and the listeners rely on it.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

public final class VideoOverlay {
	private final VideoView videoView;
	private final MediaController controls;
	final FiiNoteBase activity;

	/**
	 * Path as extracted from the element; showVideo compares against it to decide whether to
	 * reload.
	 */
	private String videoPath;
	private int videoDuration;
	/**
	 * Milliseconds to seek to on resume; set by pausePlayback and reset to 0 by the completion and
	 * error listeners.
	 */
	int resumePosition;
	/**
	 * Reused buffer for the nine values of the element's matrix.
	 */
	private final float[] matrixValues = new float[9];

	public VideoOverlay(FiiNoteBase host) {
		FrameLayout rootLayout;

		activity = host;
		controls = new VideoControls(host, this);
		rootLayout = (FrameLayout) host.findViewById(R.id.video_root);
		videoView = new VideoView(host);
		videoView.setMediaController(controls);
		videoView.setVisibility(View.INVISIBLE);
		videoView.setClickable(false);
		videoView.setFocusable(false);
		rootLayout.addView(videoView, 2);
	}

	public final void shareVideo() {
		if (videoPath != null) {
			pausePlayback();

			// A path that exists as a file is used as it is; otherwise it is resolved against the
			// current note's attachment directory.
			EditorIntentHandler.shareFile(activity, FileUtils.toFile(videoPath).exists() ? FileUtils.toFile(videoPath) : new File(AppSettings.currentNote.getAttachDir() + videoPath));
		}
	}

	public final void showVideo(MediaElement element, boolean autoPlay) {
		String playbackPath;
		float left, top, right, bottom, swap, scaleFactor;
		float leftInset, topInset, availableWidth, availableHeight, scaleX, scaleY;
		float targetLeft, targetTop, targetRight, targetBottom, targetWidth, targetHeight;
		float[] localPoint;
		float displayDensity, displayWidth, displayHeight, horizontalOffset, verticalOffset;

		// Same video: with autoPlay false the method returns at once without updating the layout;
		// otherwise playback resumes.
		if (MediaElement.extractPath(element.path2).equals(videoPath)) {
			if (!autoPlay) {
				return;
			}
			videoView.setVisibility(View.VISIBLE);
			controls.show();
			// A seek is made only for a position strictly between 0 and the stored duration.
			if (resumePosition > 0 && resumePosition < videoDuration) {
				videoView.seekTo(resumePosition);
			}
			videoView.start();
		} else {
			videoView.setVisibility(View.VISIBLE);
			videoPath = MediaElement.extractPath(element.path2);
			playbackPath = FileUtils.toFile(videoPath).exists() ? videoPath : AppSettings.currentNote.getAttachDir() + videoPath;
			videoView.stopPlayback();
			videoView.setVideoPath(playbackPath);
			videoView.setOnCompletionListener(new VideoCompletionListener(this));
			videoView.setOnErrorListener(new VideoErrorListener(this));
			videoView.start();
			controls.show();
		}

		left = element.bounds.left;
		top = element.bounds.top;
		right = element.bounds.right;
		bottom = element.bounds.bottom;
		// Bounds may be stored reversed, so they are normalized to left <= right and top <=
		// bottom.
		if (left > right) {
			swap = left;
			left = right;
			right = swap;
		}
		if (top > bottom) {
			swap = top;
			top = bottom;
			bottom = swap;
		}

		element.matrix.getValues(matrixValues);
		// Length of the matrix's first column, which is the element's scale when there is no skew;
		// a rotation alone gives 1.
		scaleFactor = (float) Math.sqrt(matrixValues[0] * matrixValues[0] + matrixValues[3] * matrixValues[3]);
		leftInset = element.pathWidth;
		topInset = element.pathHeight;
		// A one-density-unit border, divided by the element scale so that it keeps the same size
		// on screen at any element zoom.
		availableWidth = 1.0f * AppSettings.density / scaleFactor;
		availableHeight = 1.0f * AppSettings.density / scaleFactor;
		// pathWidth and pathHeight serve as the video's size in element units; scaleX and scaleY
		// are how far it can grow to fill the inner box.
		scaleX = (right - left - availableWidth - availableWidth) / leftInset;
		scaleY = (bottom - top - availableHeight - availableHeight) / topInset;
		// Fit the video into the element's bounds, keeping its aspect ratio and centering it
		if (scaleX > scaleY) {
			// Height is the limit here: with bounds 0,0 to 202,102, a 1-unit border and a 100 by
			// 100 video, scaleX is 2 and scaleY is 1, giving a video from 51 to 151 across and 1
			// to 101 down.
			targetTop = top + availableHeight;
			targetBottom = bottom - availableHeight;
			targetLeft = (right + left - scaleY * leftInset) / 2;
			targetRight = scaleY * leftInset + targetLeft;
		} else {
			// Width is the limit: the video spans the inner width and its scaled height is
			// centered vertically.
			targetRight = right - availableWidth;
			targetTop = (bottom + top - scaleX * topInset) / 2;
			targetBottom = scaleX * topInset + targetTop;
			targetLeft = left + availableWidth;
		}

		// The center of the target box is mapped through the element matrix, so a moved or rotated
		// element still centers the view.
		localPoint = new float[2];
		localPoint[0] = (targetLeft + targetRight) / 2;
		localPoint[1] = (targetTop + targetBottom) / 2;
		element.matrix.mapPoints(localPoint);

		// Sizes are scaled by the note's scale for the current view width, by the editor zoom and
		// by the element scale.
		displayDensity = AppSettings.currentNote.scaleFactor(activity.viewWidth);
		targetWidth = (targetRight - targetLeft) * displayDensity * activity.editor.zoom * scaleFactor;
		targetHeight = (targetBottom - targetTop) * displayDensity * activity.editor.zoom * scaleFactor;
		// Horizontal center: add the note's left margin in density units, subtract the scroll
		// converted back by the note scale, scale to screen pixels, then add a fixed 14-unit
		// offset.
		displayWidth = localPoint[0] + AppSettings.currentNote.getLeftMargin() * AppSettings.density;
		displayWidth -= activity.editor.getScrollX() / displayDensity;
		displayWidth = displayWidth * displayDensity * activity.editor.zoom + 14 * AppSettings.density;
		displayHeight = localPoint[1];
		displayHeight -= activity.editor.getScrollY() / displayDensity;
		// Vertical center: subtract the scroll and getLoadedRatio before scaling; no extra offset
		// is added.
		displayHeight -= AppSettings.currentNote.getLoadedRatio();
		displayHeight = displayHeight * displayDensity * activity.editor.zoom + 0 * AppSettings.density;
		horizontalOffset = targetWidth / 2;
		verticalOffset = targetHeight / 2;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		layoutParams.width = (int) targetWidth;
		layoutParams.height = (int) targetHeight;
		// Margins are the center minus half the size, so the view's center lands on the mapped
		// point.
		layoutParams.topMargin = (int) (displayHeight - verticalOffset);
		layoutParams.leftMargin = (int) (displayWidth - horizontalOffset);
		videoView.setLayoutParams(layoutParams);
	}

	public final boolean isVideoVisible() {
		return videoView.getVisibility() == View.VISIBLE;
	}

	public final void pausePlayback() {
		// Returns early when hidden, leaving resumePosition as last stored.
		if (!isVideoVisible()) {
			return;
		}

		// The position is saved and pause is called only once the video reports a positive
		// duration, so a video not yet prepared is just hidden and keeps the old resume point.
		if (videoView.getDuration() > 0) {
			resumePosition = videoView.getCurrentPosition();
			videoDuration = videoView.getDuration();
			try {
				// Exceptions from pause are swallowed so that the view is still hidden below.
				videoView.pause();
			} catch (Exception e) {
			}
		}
		videoView.setVisibility(View.INVISIBLE);
	}
}
