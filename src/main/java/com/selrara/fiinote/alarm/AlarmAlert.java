package com.selrara.fiinote.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * The alarm that has rung, shown over the calendar: its time and memo, with OK, Snooze (when the
 * alarm allows it) and Open (when it links a note). Unless it is silent it plays its sound, for
 * its volume in minutes or once when that is 0, at the settings' percent when it rings louder.
 */
public final class AlarmAlert implements DialogInterface.OnClickListener, Runnable {
	/** Minutes until a snoozed alarm rings again. */
	static final int SNOOZE_MINUTES = 5;

	private final CalendarActivity activity;
	private final String key;
	private final Handler handler = new Handler();
	private AlarmData alarm;
	private AlertDialog dialog;
	private MediaPlayer player;

	public AlarmAlert(CalendarActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	/**
	 * An alarm that is no longer stored only takes its notification away.
	 */
	public final void show() {
		alarm = AlarmStore.getInstance() == null ? null : AlarmStore.getInstance().findByKey(key);
		if (alarm == null) {
			FavNotifier.cancelAlarm(activity);
			return;
		}
		String text = alarm.describe(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.reminder_title)
				.setIcon(android.R.drawable.ic_popup_reminder)
				.setMessage(alarm.memo == null ? text : text + "\n\n" + alarm.memo)
				.setPositiveButton(android.R.string.ok, this)
				.setCancelable(false);
		if (alarm.snooze)
			builder.setNegativeButton(R.string.snooze, this);
		if (alarm.filePath != null)
			builder.setNeutralButton(R.string.open_label, this);
		dialog = builder.show();
		if (!alarm.bpMode && alarm.sound != null && alarm.sound.length() > 0)
			play();
	}

	private void play() {
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setDataSource(activity, Uri.parse(alarm.sound));
			player.setLooping(alarm.volume > 0);
			if (alarm.ringing) {
				float v = AppSettings.get(activity).fontPercent / 100f;
				player.setVolume(v, v);
			}
			player.prepare();
			player.start();
			if (alarm.volume > 0)
				handler.postDelayed(this, alarm.volume * 60000L);
		} catch (Exception e) {
			stopSound();
		}
	}

	private void stopSound() {
		handler.removeCallbacks(this);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Ends the ringing time.
	 */
	@Override
	public final void run() {
		stopSound();
	}

	public final void dismiss() {
		stopSound();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
		FavNotifier.cancelAlarm(activity);
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		AlarmData a = alarm;
		dismiss();
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			AlarmStore.snooze(activity, a, System.currentTimeMillis() + SNOOZE_MINUTES * 60000L);
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			activity.openNoteUri(a.filePath);
		}
	}
}
