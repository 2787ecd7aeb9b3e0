package com.selrara.fiinote.editor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiirecorder.player.PlaySeekBar;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio panel below the editor: plays an audio file, or the recording behind a marker span
 * whose icon turns while it plays (levelMeter). It holds a play/pause button, the time, the seek
 * bar and, when sharing is offered, a button that copies the file to a chosen folder
 * (pickerCallback is its path). The panel is built on the first play and stays hidden between
 * plays. duration, markers (cut positions in ms) and markerIndex are what PlaySeekBar draws.
 */
public final class FiiNoteEditor implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	final FiiNoteBase activity;
	final Handler handler = new EditorTimerHandler(this);
	AudioManager audioManager;
	AudioManager.OnAudioFocusChangeListener focusListener;
	View panel;
	ListMarkerSpan levelMeter;
	String pickerCallback;
	boolean playing, paused, animating;
	private MediaPlayer mediaPlayer;
	private ImageButton playButton, shareButton;
	private TextView timeText;
	private SeekBar seekBar;
	public final List<Long> markers = new ArrayList<>();
	public int markerIndex;
	public int duration;

	public FiiNoteEditor(FiiNoteBase activity) {
		this.activity = activity;
	}

	/** Builds the panel once and puts it right below the editor. */
	private void initViews() {
		if (panel == null) {
			LinearLayout bar = new LinearLayout(activity);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			bar.setBackgroundColor(0xF0F1F1F1);
			playButton = new ImageButton(activity);
			playButton.setOnClickListener(this);
			bar.addView(playButton);
			timeText = new TextView(activity);
			bar.addView(timeText);
			// PlaySeekBar reads FiiNote's player, so the viewer gets a plain one.
			seekBar = activity instanceof FiiNote ? new PlaySeekBar(activity, null) : new SeekBar(activity);
			seekBar.setOnSeekBarChangeListener(this);
			bar.addView(seekBar, new LinearLayout.LayoutParams(0, (int) (32 * AppSettings.scale), 1f));
			shareButton = new ImageButton(activity);
			shareButton.setImageResource(android.R.drawable.ic_menu_share);
			shareButton.setOnClickListener(new EditorShareClickListener(this));
			bar.addView(shareButton);
			ViewGroup parent = (ViewGroup) activity.editor.getParent();
			parent.addView(bar, parent.indexOfChild(activity.editor) + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			panel = bar;
		}
	}

	/** Plays the recording behind the marker, whose icon turns every 300 ms meanwhile. */
	public final void play(ListMarkerSpan track) {
		play(AppSettings.currentNote.getAttachDir() + track.key, false, track);
	}

	/** Stops what plays and plays path; share offers the file for copying. */
	public final void play(String path, boolean share) {
		play(path, share, null);
	}

	private void play(String path, boolean share, ListMarkerSpan track) {
		stop();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			player.release();
			activity.showMessage(R.string.error_open_file, Toast.LENGTH_LONG);
			return;
		}
		player.setOnErrorListener(new EditorErrorListener(this));
		player.setOnCompletionListener(new EditorCompletionListener(this, track));
		mediaPlayer = player;
		duration = player.getDuration();
		levelMeter = track;
		// Losing focus stops a marker's recording, and pauses a file for the play button to resume.
		focusListener = track != null ? new AudioFocusListener(this) : new EditorAudioFocusListener(this);
		pickerCallback = share ? path : null;

		initViews();
		resetPlayer(this);
		seekBar.setMax(duration);
		shareButton.setVisibility(share ? View.VISIBLE : View.GONE);
		panel.clearAnimation();
		animating = false;
		if (panel.getVisibility() != View.VISIBLE) {
			panel.setVisibility(View.VISIBLE);
			activity.relayout();
		}
		start();
		if (track != null)
			handler.sendEmptyMessage(2);
	}

	private void start() {
		if (audioManager == null)
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mediaPlayer.start();
		playing = true;
		paused = false;
		refreshPlayerUi(this);
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	/** Stops and releases the player and hides the panel. */
	public final void stop() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		if (mediaPlayer != null) {
			if (audioManager != null)
				audioManager.abandonAudioFocus(focusListener);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playing = false;
		paused = false;
		if (levelMeter != null) {
			levelMeter.resetCycle();
			levelMeter = null;
			activity.editor.invalidate();
		}
		hide(true);
	}

	/** True while a file is loaded, playing or paused, even with the panel hidden. */
	final boolean hasPending() {
		return mediaPlayer != null;
	}

	/** False during the hide animation, although the panel is still VISIBLE. */
	public final boolean isShowing() {
		return panel != null && !animating && panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the panel and leaves playback as it is. With animate set, the panel goes only when the
	 * collapse ends.
	 */
	public final void hide(boolean animate) {
		if (panel == null || panel.getVisibility() == View.GONE)
			return;
		panel.clearAnimation();
		if (animate) {
			animating = true;
			ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0f);
			animation.setDuration(70L);
			animation.setAnimationListener(new EditorAnimationListener(this));
			panel.startAnimation(animation);
		} else {
			animating = false;
			panel.setVisibility(View.GONE);
			activity.relayout();
		}
	}

	/** Moves the seek bar and the time to the position played; returns that position in ms. */
	static int updateProgress(FiiNoteEditor editor) {
		int position = editor.mediaPlayer.getCurrentPosition();
		while (editor.markerIndex > 0 && (editor.markerIndex >= editor.markers.size() || position < editor.markers.get(editor.markerIndex)))
			editor.markerIndex--;
		while (editor.markerIndex + 1 < editor.markers.size() && position >= editor.markers.get(editor.markerIndex + 1))
			editor.markerIndex++;
		editor.seekBar.setProgress(position);
		editor.timeText.setText(DateUtils.formatElapsedTime(position / 1000) + " / " + DateUtils.formatElapsedTime(editor.duration / 1000));
		return position;
	}

	static void resetPlayer(FiiNoteEditor editor) {
		editor.markerIndex = 0;
		if (editor.panel != null) {
			editor.seekBar.setProgress(0);
			editor.timeText.setText(DateUtils.formatElapsedTime(0));
		}
	}

	static void refreshPlayerUi(FiiNoteEditor editor) {
		if (editor.panel != null)
			editor.playButton.setImageResource(editor.playing && !editor.paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	static void pauseForFocusLoss(FiiNoteEditor editor) {
		if (editor.mediaPlayer != null && editor.playing) {
			editor.mediaPlayer.pause();
			editor.paused = true;
		}
	}

	/** A completion counts only for the track that is still the one playing. */
	static void onTrackCompleted(FiiNoteEditor editor, ListMarkerSpan track) {
		if (track == editor.levelMeter) {
			editor.stop();
			resetPlayer(editor);
		}
	}

	/** The play button pauses and resumes. */
	@Override
	public final void onClick(View v) {
		if (mediaPlayer != null) {
			if (paused) {
				start();
			} else {
				pauseForFocusLoss(this);
				refreshPlayerUi(this);
			}
		}
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
			updateProgress(this);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
