/*
 * Tests the reminder path under Robolectric. Reminders saved through AlarmStore are read back from
 * a freshly deleted alarm.dat, AlarmStore.update gives AlarmManager one alarm for the coming
 * reminder, and CallAlarm, handed that alarm's intent, posts the notification, starts the calendar
 * and sets the next repeat. setUp loads an empty store before each test, and tearDown resets the
 * AlarmStore and AppSettings singletons so no reminder or setting carries into the next test.
 * Weekday repeats are checked directly on AlarmData.getNextTime, without the alarm manager.
 */
package com.selrara.fiinote.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private Application context;
	/**
	 * Robolectric shadows this service, so tests can list what was scheduled through it and read
	 * each alarm's trigger time and pending intents.
	 */
	private AlarmManager am;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		AppSettings.get(context);
		StoragePaths.initDirs(context);
		// With alarm.dat deleted, every test starts with no saved reminders, and load must still
		// report success on a missing file.
		new File(StoragePaths.getFiinoteDir() + "alarm.dat").delete();
		assertTrue(AlarmStore.load(context));
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void tearDown() {
		// Both are process-wide singletons, so resetting them keeps one test's reminders and
		// settings out of the next.
		AlarmStore.reset();
		AppSettings.reset();
	}

	/**
	 * Every test reminder is built with the same fixed constructor arguments plus a page path;
	 * tests that need a repeat or vibration change weekDays or vibrate afterwards.
	 */
	private static AlarmData alarm(Calendar c, String page) {
		AlarmData a = new AlarmData(c, true, 3, true, false, false);
		a.filePath = page;
		return a;
	}

	@Test
	public void savedReminderIsReadBackAndScheduledToFireCallAlarm() {
		// One reminder two days back and one three days ahead, saved newest first, so only the
		// store's own ordering can put the past one first.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -2);
		Calendar coming = Calendar.getInstance();
		coming.add(Calendar.DATE, 3);
		AlarmData passed = alarm(past, "page-old");
		AlarmData next = alarm(coming, "page-new");
		AlarmStore.getInstance().saveAlarm(context, next);
		AlarmStore.getInstance().saveAlarm(context, passed);

		// Dropping the in-memory store forces the following load to read both reminders back from
		// alarm.dat.
		AlarmStore.reset();
		assertTrue(AlarmStore.load(context));
		AlarmStore store = AlarmStore.getInstance();
		AlarmData back = store.findByKey(next.key);
		assertTrue(back.isSameAs(next));
		// beforeCount and afterCount split the reminders at the current time, giving one past and
		// one coming.
		assertEquals(1, store.beforeCount);
		assertEquals(1, store.afterCount);
		// The earliest reminder comes first even though it was saved second.
		assertEquals(passed.key, store.getFirstAlarm().key);

		// Only the coming reminder gets an alarm, and its trigger time is the one getNextTime
		// computes for the reloaded copy.
		AlarmStore.update(context);
		ShadowAlarmManager sam = shadowOf(am);
		assertEquals(1, sam.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm scheduled = sam.getNextScheduledAlarm();
		assertEquals(back.getNextTime().getTime(), scheduled.getTriggerAtMs());
		Intent fire = shadowOf(scheduled.operation).getSavedIntent();
		assertEquals(CallAlarm.class.getName(), fire.getComponent().getClassName());
		// The reminder key in the data URI keeps the pending intents of different reminders from
		// matching each other, because Intent matching compares data.
		assertEquals("fiinote_alarm://" + next.key, fire.getDataString());
		assertEquals("page-new", fire.getStringExtra("FILE"));
		// WEEK is a leading 0 followed by year, zero-based month, day, hour and minute,
		// comma-separated. For example, a reminder on day 13 of the fifth month at 14:05 gives
		// 0,year,4,13,14,5.
		assertEquals("0," + coming.get(Calendar.YEAR) + "," + coming.get(Calendar.MONTH) + "," + coming.get(Calendar.DAY_OF_MONTH) + ","
				+ coming.get(Calendar.HOUR_OF_DAY) + "," + coming.get(Calendar.MINUTE), fire.getStringExtra("WEEK"));
		// The fire intent has to resolve to a manifest-declared receiver, or the alarm would reach
		// nothing.
		assertFalse(context.getPackageManager().queryBroadcastReceivers(fire, 0).isEmpty());
		// The alarm carries an AlarmClockInfo whose show intent opens the calendar on the
		// reminder's day of month.
		Intent show = shadowOf(scheduled.getAlarmClockInfo().getShowIntent()).getSavedIntent();
		assertEquals(CalendarActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(coming.get(Calendar.DAY_OF_MONTH), show.getIntExtra("DATE", 0));
	}

	@Test
	public void weekdayRepeatFindsTheNextSetDayAndWrapsToNextWeek() {
		Calendar today = Calendar.getInstance();
		// Setting the time to midnight means the time of day has already passed, so today cannot
		// be the next occurrence.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so bitToday runs from 0 to 6, which is the
		// weekDays bit for today.
		int bitToday = today.get(Calendar.DAY_OF_WEEK) - 1;
		// Midnight today has passed: of today and two days on, two days on comes first
		AlarmData a = alarm(today, null);
		// The mod 7 wraps the week. If today is Friday (bit 5), two days on is (5+2)%7 = 0, which
		// is Sunday.
		a.weekDays = 1 << bitToday | 1 << (bitToday + 2) % 7;
		Calendar expected = (Calendar) today.clone();
		expected.add(Calendar.DATE, 2);
		assertEquals(expected.getTime(), a.getNextTime());
		// Only today set: the same weekday next week
		a.weekDays = 1 << bitToday;
		expected = (Calendar) today.clone();
		expected.add(Calendar.DATE, 7);
		assertEquals(expected.getTime(), a.getNextTime());
	}

	@Test
	public void callAlarmPostsTheNotificationOpensTheCalendarAndSetsARepeatAgain() {
		Calendar c = Calendar.getInstance();
		AlarmData a = alarm(c, null);
		// Subtraction binds before the shift, so this sets only today's weekday bit.
		a.weekDays = 1 << c.get(Calendar.DAY_OF_WEEK) - 1;
		a.vibrate = true;
		AlarmStore.getInstance().saveAlarm(context, a);
		AlarmStore.update(context);
		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(am).getNextScheduledAlarm();
		Intent fire = shadowOf(scheduled.operation).getSavedIntent();
		// With the manager emptied, any alarm present after onReceive must have been set by
		// CallAlarm itself.
		am.cancel(scheduled.operation);
		assertNull(shadowOf(am).peekNextScheduledAlarm());

		// Calls the receiver directly with the intent the alarm would have delivered.
		new CallAlarm().onReceive(context, fire);

		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("fiinote_alarm://" + a.key, started.getDataString());
		assertTrue(started.getBooleanExtra("RUN_SELF", false));
		// The notification is posted under id 1, and its content intent carries the same reminder
		// URI as the started calendar.
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(n);
		assertEquals("fiinote_alarm://" + a.key, shadowOf(n.contentIntent).getSavedIntent().getDataString());
		// No sound of its own and not silent: the notification sounds and vibrates
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		// FLAG_INSISTENT makes the sound repeat until the notification is handled.
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		// The weekly repeat is set again, at the time getNextTime now returns.
		assertEquals(a.getNextTime().getTime(), shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());

		// A silent alarm without vibration neither sounds nor repeats
		fire.putExtra("BP", true).putExtra("VIB", false);
		// The same fire intent now has BP set and VIB cleared. The new notification is posted
		// under id 1 again, so the same lookup reads it.
		new CallAlarm().onReceive(context, fire);
		n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
	}
}
