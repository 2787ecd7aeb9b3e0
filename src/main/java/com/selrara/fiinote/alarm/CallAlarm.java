package com.selrara.fiinote.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

/**
 * Fired by the alarm manager with fiinote_alarm://key (or fiinote_snooze_alarm://key) and the
 * alarm's settings as extras. It posts the alarm notification and opens the calendar, which shows
 * the alarm (AlarmAlert) and plays its sound. A repeating alarm is set again for its next time.
 */
public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data == null)
			return;
		Intent show = new Intent(context, CalendarActivity.class);
		show.setData(data);
		show.putExtra("RUN_SELF", true);
		show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The alarm screen plays the alarm's own sound, so the notification sounds only for an
		// alarm without one; a silent (BP) alarm never sounds.
		String sound = intent.getStringExtra("SND");
		boolean notifySound = !intent.getBooleanExtra("BP", false) && (sound == null || sound.length() == 0);
		FavNotifier.showAlarm(context, intent.getBooleanExtra("LT", false), notifySound, intent.getBooleanExtra("VIB", false), show);

		// WEEK is "weekDays,year,month,day,hour,minute"
		String week = intent.getStringExtra("WEEK");
		int[] w = week == null ? new int[0] : FileUtils.decodeInts(week);
		if (w.length >= 4 && (w[0] != 0 || w[3] != -1 && (w[2] == -1 || w[1] == -1))) {
			StoragePaths.initDirs(context);
			if (AlarmStore.getInstance() != null || AlarmStore.load(context))
				AlarmStore.update(context);
		}
		try {
			context.startActivity(show);
		} catch (Exception e) {
		}
	}
}
