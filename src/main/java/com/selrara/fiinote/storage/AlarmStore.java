package com.selrara.fiinote.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.alarm.CallAlarm;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The reminders, kept in fiinote/alarm.dat. refresh orders them (those that will not fire again
 * first, then the coming ones by time), numbers them from 1 and counts both kinds.
 */
public final class AlarmStore extends BaseState {
	private static AlarmStore instance;
	private final ArrayList<AlarmData> alarms = new ArrayList<AlarmData>();
	/** An alarm left open in an activity while a picker runs, by activity class. */
	private final HashMap<String, AlarmData> pending = new HashMap<String, AlarmData>();
	/** Alarms that will not fire again. */
	public int beforeCount;
	/** Alarms still to fire. */
	public int afterCount;

	public static AlarmStore getInstance() {
		return instance;
	}

	public static boolean load(Context context) {
		AlarmStore store = new AlarmStore();
		if (!store.load(context, new File(StoragePaths.getFiinoteDir() + "alarm.dat"))) {
			instance = null;
			return false;
		}
		store.refresh();
		instance = store;
		return true;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Recounts the alarms and schedules every coming one again.
	 */
	public static void update(Context context) {
		if (instance != null) {
			instance.refresh();
			instance.rescheduleAll(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), false, false);
		}
	}

	public final void refresh() {
		synchronized (dataCache) {
			ArrayList<AlarmData> passed = new ArrayList<AlarmData>();
			ArrayList<AlarmData> coming = new ArrayList<AlarmData>();
			for (AlarmData a : alarms) {
				Date next = a.getNextTime();
				if (next == null) {
					passed.add(a);
				} else {
					int i = 0;
					while (i < coming.size() && !coming.get(i).getNextTime().after(next))
						i++;
					coming.add(i, a);
				}
			}
			alarms.clear();
			alarms.addAll(passed);
			alarms.addAll(coming);
			for (int i = 0; i < alarms.size(); i++)
				alarms.get(i).id = i + 1;
			beforeCount = passed.size();
			afterCount = coming.size();
		}
	}

	private boolean store() {
		return save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "alarm.dat", "alarm");
	}

	public final AlarmData findByKey(String key) {
		synchronized (dataCache) {
			for (AlarmData a : alarms)
				if (a.key.equals(key))
					return a;
			return null;
		}
	}

	/**
	 * The alarm of a page.
	 */
	public final AlarmData get(String pageId) {
		synchronized (dataCache) {
			for (AlarmData a : alarms)
				if (pageId != null && pageId.equals(a.filePath))
					return a;
			return null;
		}
	}

	/**
	 * The alarm of the open note.
	 */
	public final AlarmData getCurrent() {
		return AppSettings.currentNote == null ? null : get(AppSettings.currentNote.pageName);
	}

	public final AlarmData getFirstAlarm() {
		synchronized (dataCache) {
			return alarms.isEmpty() ? null : alarms.get(0);
		}
	}

	/**
	 * The alarm numbered after id, or before it when it is the last; null when it is alone.
	 */
	public final AlarmData findNext(Context context, int id) {
		synchronized (dataCache) {
			if (id < alarms.size())
				return alarms.get(id);
			return id >= 2 && id - 2 < alarms.size() ? alarms.get(id - 2) : null;
		}
	}

	/**
	 * Another alarm of the same page, which the given one replaces.
	 */
	public final AlarmData findConflict(AlarmData alarm) {
		synchronized (dataCache) {
			for (AlarmData a : alarms)
				if (alarm.filePath != null && alarm.filePath.equals(a.filePath) && !a.key.equals(alarm.key))
					return a;
			return null;
		}
	}

	/**
	 * The alarms that fire on a day (month from 0), by time.
	 */
	public final AlarmData[] getAlarms(int year, int month, int day) {
		ArrayList<AlarmData> list = new ArrayList<AlarmData>();
		Calendar c = Calendar.getInstance();
		synchronized (dataCache) {
			for (AlarmData a : alarms) {
				Date date = a.getDate();
				if (date == null)
					continue;
				c.setTime(date);
				if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) == day)
					list.add(a);
			}
		}
		return list.toArray(new AlarmData[0]);
	}

	/**
	 * Stores the alarm, replacing the one with its key.
	 */
	public final void saveAlarm(Context context, AlarmData alarm) {
		synchronized (dataCache) {
			AlarmData old = findByKey(alarm.key);
			if (old != null)
				alarms.remove(old);
			alarms.add(alarm);
			refresh();
			store();
		}
	}

	/**
	 * Drops the stored alarm with this key and cancels it in the alarm manager.
	 */
	public final void removeAlarm(Context context, AlarmData alarm) {
		synchronized (dataCache) {
			AlarmData old = findByKey(alarm.key);
			if (old != null)
				alarms.remove(old);
			refresh();
			store();
		}
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intentFor(context, alarm));
	}

	public final void save(Context context, AlarmData alarm) {
		pending.put(context.getClass().getName(), alarm);
	}

	public final AlarmData forActivity(Context context) {
		return pending.get(context.getClass().getName());
	}

	public final void clearPending(Context context) {
		pending.remove(context.getClass().getName());
	}

	/**
	 * Sets every coming alarm in the alarm manager again; cancelPassed also cancels those that
	 * will not fire, clearPending drops the alarms left open in activities.
	 */
	public final void rescheduleAll(Context context, AlarmManager am, boolean cancelPassed, boolean clearPending) {
		synchronized (dataCache) {
			for (AlarmData a : alarms) {
				Date next = a.getNextTime();
				if (next != null)
					FileUtils.setAlarm(am, next.getTime(), intentFor(context, a), a.getShowIntent(context));
				else if (cancelPassed)
					am.cancel(intentFor(context, a));
			}
		}
		if (clearPending)
			pending.clear();
	}

	/**
	 * Rings the alarm once more at time, as fiinote_snooze_alarm, leaving its own schedule alone.
	 */
	public static void snooze(Context context, AlarmData a, long time) {
		FileUtils.setAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), time, intentFor(context, a, "fiinote_snooze_alarm://"), a.getShowIntent(context));
	}

	private static PendingIntent intentFor(Context context, AlarmData a) {
		return intentFor(context, a, "fiinote_alarm://");
	}

	/**
	 * The broadcast that rings an alarm, with the extras the alarm editor gives it.
	 */
	private static PendingIntent intentFor(Context context, AlarmData a, String scheme) {
		Intent intent = new Intent(context, CallAlarm.class);
		intent.setData(Uri.parse(scheme + a.key));
		if (a.filePath != null)
			intent.putExtra("FILE", a.filePath);
		intent.putExtra("WEEK", a.weekDays + "," + a.year + "," + a.month + "," + a.day + "," + a.hour + "," + a.minute);
		intent.putExtra("VOL", a.ringing);
		intent.putExtra("VIB", a.vibrate);
		intent.putExtra("BP", a.bpMode);
		intent.putExtra("LT", a.lockTime);
		intent.putExtra("RING", a.volume);
		intent.putExtra("SND", a.sound == null ? "" : a.sound);
		intent.putExtra("SNZ", a.snooze);
		intent.putExtra("UNL", a.unlock);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// ---- file ----

	@Override
	protected final void reset(Context context) {
		alarms.clear();
	}

	@Override
	protected final void parseBytes(Context context, byte[] data) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		byte[] buf = new byte[8];
		alarms.clear();
		if (in.read() != 0)
			throw new IOException();
		for (int n = FileUtils.readInt(in, buf); n > 0; n--)
			alarms.add(AlarmData.read(in, buf));
	}

	@Override
	protected final byte[] toBytes() {
		if (alarms.isEmpty())
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[8];
		out.write(0);
		try {
			FileUtils.writeInt(out, alarms.size(), buf);
			for (AlarmData a : alarms)
				a.write(out, buf);
		} catch (Exception e) {
		}
		return out.toByteArray();
	}
}
