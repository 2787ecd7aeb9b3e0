/*
 * Drives the calendar activity under Robolectric against a note store set up anew for each test,
 * starting it with date extras or with an alarm data URI and checking what it shows. Each test
 * goes through start, which runs the activity to its resumed state and then drains the main
 * looper, so layout and list work posted during startup has run before any assertion. setUp sets
 * the storage state and initialises storage, and tearDown resets storage after every test. Tests
 * read the controller's views directly and use Robolectric shadows to see started activities,
 * dialogs and scheduled alarms.
 */
package com.selrara.fiinote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * The calendar screen as the app starts it: the month of its extras, a day's notes, a fired
 * alarm, and the reminder editor of an hour row.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	/**
	 * Application context, set again before every test.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// The static storage state gets the same value before each initStorage, whatever an
		// earlier test left in it.
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	/**
	 * setup() runs create, start, resume and visible; the idle then runs whatever those steps
	 * queued on the main looper.
	 */
	private CalendarActivity start(Intent intent) {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private CalendarActivity startAt(int year, int month, int date) {
		// MONTH takes the zero-based Calendar constant, so MAY is 4, while DATE is the day of the
		// month.
		return start(new Intent(context, CalendarActivity.class).putExtra("YEAR", year).putExtra("MONTH", month).putExtra("DATE", date));
	}

	@Test
	public void extrasSelectTheirMonthAndDay() {
		CalendarActivity activity = startAt(2023, Calendar.MAY, 17);
		CalendarController c = activity.controller;
		assertEquals(2023, c.views.year);
		assertEquals(Calendar.MAY, c.views.month);
		assertEquals(17, c.views.day);
	}

	@Test
	public void theMonthAndTheDayListShareTheWindowUnderTheBar() {
		CalendarActivity activity = startAt(2023, Calendar.MAY, 17);
		View window = activity.getWindow().getDecorView();
		View bar = activity.findViewById(com.wallet.univer.R.id.progress_horizontal);
		CalendarView month = activity.controller.views.calendarView;
		ListView list = activity.controller.views.taskList;
		// Each array receives x and y from getLocationInWindow, so index 1 holds the top edge in
		// window coordinates.
		int[] barAt = new int[2], monthAt = new int[2], listAt = new int[2];
		bar.getLocationInWindow(barAt);
		month.getLocationInWindow(monthAt);
		list.getLocationInWindow(listAt);
		assertTrue(bar.isShown() && bar.getHeight() > 0);
		// The month's top must sit at or below the bar's bottom edge, which is the bar's top plus
		// its height.
		assertTrue(month.getHeight() > 0 && monthAt[1] >= barAt[1] + bar.getHeight());
		// the day's hour rows show under the month, inside the window
		assertTrue(list.getChildCount() > 0 && listAt[1] >= monthAt[1] + month.getHeight());
		// The list's bottom edge must not pass the bottom of the decor view.
		assertTrue(listAt[1] + list.getHeight() <= window.getHeight());
	}

	@Test
	public void theGuideShowsOverThePageWithItsTextSizeAndCloseButtons() {
		CalendarActivity activity = startAt(2023, Calendar.MAY, 17);
		activity.gestureHandler.showText(com.wallet.univer.R.string.guide_text, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.gestureHandler.isShowing());
		assertTrue(activity.findViewById(com.wallet.univer.R.id.guideTool).isShown());
		assertTrue(activity.findViewById(com.wallet.univer.R.id.guideButton).isShown());
	}

	@Test
	public void aNoteCreatedForADayIsListedOnThatDay() {
		CalendarActivity activity = startAt(2023, Calendar.MAY, 17);
		// Opening the selected date starts the FiiNote editor, and the note it opened is named in
		// AppSettings.openNoteName.
		activity.controller.views.calendarView.openSelectedDate(true);
		assertEquals(FiiNote.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String name = AppSettings.openNoteName;

		// A fresh activity lists the day again: 25 rows with the new note first, against 24 rows
		// on the next day, which has no note.
		ListView list = startAt(2023, Calendar.MAY, 17).controller.views.taskList;
		assertEquals(25, list.getCount());
		assertEquals(name, ((ListEntry) list.getItemAtPosition(0)).entry.fileName);
		assertEquals(24, startAt(2023, Calendar.MAY, 18).controller.views.taskList.getCount());
	}

	@Test
	public void firedAlarmShowsAndSnoozesThenTheSnoozedOneShowsAgain() {
		Calendar c = Calendar.getInstance();
		// The alarm is set for the current time, and its memo is the text the alert must end with.
		AlarmData a = new AlarmData(c, true, 0, false, true, false);
		a.memo = "Call the dentist";
		AlarmStore.getInstance().saveAlarm(context, a);

		// The alarm's key goes after the fiinote_alarm scheme, so the activity opens with that
		// alarm fired.
		start(new Intent(context, CalendarActivity.class).setData(Uri.parse("fiinote_alarm://" + a.key)));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().endsWith("Call the dentist"));
		long before = System.currentTimeMillis();
		// Clicks the negative button; the click time is taken just before it, so the snoozed
		// trigger can be checked against it.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm snoozed = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The saved intent of the alarm's PendingIntent carries the snooze scheme with the same
		// key.
		assertEquals("fiinote_snooze_alarm://" + a.key, shadowOf(snoozed.operation).getSavedIntent().getDataString());
		// Five minutes is 5 * 60000 = 300000 ms after the click time.
		assertTrue(snoozed.getTriggerAtMs() >= before + 5 * 60000L);

		// With the dialog record cleared, getLatestDialog can only return a dialog shown by the
		// second start.
		ShadowAlertDialog.reset();
		start(new Intent(context, CalendarActivity.class).setData(Uri.parse("fiinote_snooze_alarm://" + a.key)));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anHourRowOpensTheReminderEditorWhichSavesTheAlarm() {
		Calendar day = Calendar.getInstance();
		// Two days ahead, so the 9 o'clock row lies in the future at whatever hour the test runs.
		day.add(Calendar.DATE, 2);
		CalendarActivity activity = startAt(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		ListView list = activity.controller.views.taskList;
		// Position and id 9; on a day without notes the rows are hours, so row 9 is the hour the
		// saved alarm must report.
		list.performItemClick(null, 9, 9);
		shadowOf(Looper.getMainLooper()).idle();
		// the editor's fields show in turn, the time field with its height
		assertTrue(activity.findViewById(com.wallet.univer.R.id.action_bar_title).getHeight() > 0);
		// This click saves the reminder; the alarm store and the AlarmManager are checked right
		// after it.
		activity.findViewById(com.wallet.univer.R.id.all_outwardLayout).performClick();

		AlarmData[] saved = AlarmStore.getInstance().getAlarms(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		assertEquals(1, saved.length);
		assertEquals(9, saved[0].hour);
		assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMonthBesideAPulledPageIsTheMonthThePullOpens() {
		// NATIVE graphics mode makes bitmaps hold real pixels, so the sameAs comparison below
		// compares drawn content.
		CalendarActivity activity = startAt(2023, Calendar.MAY, 17);
		// dragged right, the background shows the next-page hint on the left; a release there
		// turns to the previous month
		Bitmap left = activity.controller.getNextPageHint().copy(Bitmap.Config.ARGB_8888, false);
		activity.scrollToPreviousPage();
		// The page turn is animated; 300 ms of looper time lets it finish on the paused main
		// looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		CalendarController c = activity.controller;
		assertEquals(Calendar.APRIL, c.views.month);
		// sameAs compares size, config and pixels, so the hint must be exactly April 2023 as
		// renderMonth draws it.
		assertTrue(left.sameAs(c.views.calendarView.renderMonth(null, 2023, Calendar.APRIL)));
	}
}
