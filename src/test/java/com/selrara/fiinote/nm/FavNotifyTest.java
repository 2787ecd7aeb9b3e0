/*
 * Robolectric tests of the favourite-note notification and its receiver. FavNotifier.showFavorite
 * posts notification 100 and writes a record into shared preferences. The notification's
 * PendingIntents, and intents built by hand, are then sent as broadcasts to FavNotifyReceiver.
 * Each test checks which activity the receiver starts, how the stored record changes, and whether
 * the notification is still posted.
 */
package com.selrara.fiinote.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FavNotifyTest {
	/**
	 * The application instance that Robolectric creates anew for each test; every broadcast and
	 * preference read goes through it.
	 */
	private Application context;
	/**
	 * The shadow lets a test read posted notifications by id without a real status bar.
	 */
	private ShadowNotificationManager nm;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// Loads the settings singleton before any test runs; tearDown resets it so no test sees
		// another test's state.
		AppSettings.get(context);
		nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		AppSettings.reset();
	}

	/**
	 * The favourite record lives in a preferences file whose name is also used as the key, so this
	 * returns null once the favourite is dropped.
	 */
	private String stored() {
		return context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_PRIVATE).getString("FAV_PREFS_NAME", null);
	}

	/** Delivers the intent as the system does, to the receivers the manifest declares. */
	private void deliver(Intent intent) {
		context.sendBroadcast(intent);
		// The receiver only runs once the main looper is idled, so the assertions after deliver()
		// see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification pinnedNote() {
		NoteEntry entry = new NoteEntry("##notes/", "page1", 1000L);
		entry.label = "Shopping";
		entry.priority = 1;
		FavNotifier.showFavorite(context, entry);
		// Id 100 is the one the stored record and the pin intent below also carry.
		return nm.getNotification(100);
	}

	@Test
	public void favouriteNotificationOpensTheNoteInFiiNote() {
		Notification n = pinnedNote();
		// The middle field of the record is the notification id, and the last field is a flag that
		// the pin action changes from 0 to 1.
		assertEquals("page1*100*0*", stored());
		// Android 12+ refuses a PendingIntent that is neither immutable nor mutable
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		assertTrue(shadowOf(n.deleteIntent).isImmutable());
		// The saved intent is what the system would broadcast when the user taps the notification.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.selrara.action.FavAction", tap.getAction());

		deliver(tap);

		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), started.getComponent().getClassName());
		assertEquals("fiinote_open://page1", started.getDataString());
		// The RUN_SELF extra is set to true on the activity that the tap opens.
		assertTrue(started.getBooleanExtra("RUN_SELF", false));
	}

	@Test
	public void pinKeepsTheIdAndClearingTheNotificationDropsTheFavourite() {
		Notification n = pinnedNote();
		// ACT 1 is the pin action; its data addresses the notification by its id, 100.
		deliver(new Intent("com.selrara.action.FavAction", Uri.parse("fiinote_fav://100"), context, FavNotifyReceiver.class)
				.putExtra("NAME", "page1").putExtra("ACT", 1));
		assertEquals("page1*100*1*", stored());
		assertTrue(FavNotifier.isEnabled(context, "page1"));

		// Dismissing the notification fires deleteIntent, which removes both the stored record and
		// the posted notification.
		deliver(shadowOf(n.deleteIntent).getSavedIntent());
		assertNull(stored());
		assertNull(nm.getNotification(100));
	}

	@Test
	public void openAddressesPickCalendarOrANewNoteInTheFolder() {
		deliver(new Intent("com.selrara.action.FavAction", Uri.parse("fiinote_open://2"), context, FavNotifyReceiver.class));
		// The test only sees an address with no folder part open the calendar rather than the
		// editor.
		assertEquals(CalendarActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		// The folder comes URL-encoded behind "b", as the folder notification sends it
		deliver(new Intent("com.selrara.action.FavAction", Uri.parse("fiinote_open://13+b%23%23work%2F"), context, FavNotifyReceiver.class));
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), started.getComponent().getClassName());
		// The editor gets a plain open address, while the decoded folder is passed through
		// AppSettings.currentFolder instead.
		assertEquals("fiinote_open://1", started.getDataString());
		assertEquals("##work/", AppSettings.currentFolder);
	}
}
