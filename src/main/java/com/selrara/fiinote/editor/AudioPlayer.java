package com.selrara.fiinote.editor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.wallet.univer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio of a note: a file, or the recording behind a marker span, whose icon turns
 * while it plays. The message bar can show the file with a button that stops it. duration,
 * markers (cut positions in ms) and markerIndex are what the seek bar draws.
 */
public final class AudioPlayer implements MediaPlayer.OnCompletionListener, View.OnClickListener, Runnable {
	/** The id the message bar shows the playing file under. */
	private static final int BAR_ID = 15;

	private final FiiNote note;
	private final Handler handler = new Handler();
	private MediaPlayer mediaPlayer;
	private ListMarkerSpan track;
	public final List<Long> markers = new ArrayList<>();
	public int markerIndex;
	public int duration;

	public AudioPlayer(FiiNote note) {
		this.note = note;
	}

	public final void play(ListMarkerSpan track) {
		play(AppSettings.currentNote.getAttachDir() + track.key, false);
		if (mediaPlayer != null) {
			this.track = track;
			handler.post(this);
		}
	}

	/** Stops what plays and plays path; showBar shows it in the message bar. */
	public final void play(String path, boolean showBar) {
		stop();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			player.release();
			note.showMessage(R.string.error_open_file, Toast.LENGTH_LONG);
			return;
		}
		player.setOnCompletionListener(this);
		player.start();
		mediaPlayer = player;
		duration = player.getDuration();
		markerIndex = 0;
		if (showBar)
			note.messageBar.show(new File(path).getName(), null, null, null, this, null, false, true, false, BAR_ID, false, true);
	}

	public final void stop() {
		handler.removeCallbacks(this);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			note.messageBar.hide(BAR_ID);
		}
		if (track != null) {
			track.resetCycle();
			track = null;
			note.editor.invalidate();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public final void onClick(View v) {
		stop();
	}

	/** Turns the icon of the playing marker every 300 ms. */
	@Override
	public final void run() {
		if (track != null) {
			track.advanceCycle();
			note.editor.invalidate();
			handler.postDelayed(this, 300L);
		}
	}
}
