/*
 * Drives the FiiNote editor and CalendarActivity through Robolectric to check where pinned
 * launcher shortcuts lead. The test makes two notes in one editor and pins a shortcut for the
 * first. It then starts a second editor from that shortcut's intent and checks that it shows the
 * first note and its text. Last, it pins the app's own shortcut and starts the calendar from it.
 * After each test, the static current note and folder in AppSettings are cleared and the storage
 * is reset, because both outlive the activities.
 */
package com.selrara.fiinote.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home-screen shortcuts as the launcher pins them (Android O and later): the pinned shortcut's
 * intent opens its note in FiiNote, or the calendar for the app's own shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	/**
	 * The Robolectric application, used to reach ShortcutManager, the package manager and string
	 * resources.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Marks the storage location as unresolved, so StoragePaths works it out again against
		// this test's application.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// These statics outlive the activities; clearing them keeps the next test from starting on
		// this test's note or folder.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	/** Idles the main looper until the editor shows a note other than previous. */
	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		// Polls at most 200 times with a 10 ms sleep, so it waits about two seconds plus idle
		// time; on timeout it just returns, and the caller's next assertion reports the failure.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// With previous null, any loaded note passes, since a non-null fileName never equals
			// null; otherwise the editor must show a different file, so the old note still on
			// screen does not count.
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	/**
	 * Records the current file name, asks the editor for a new note, and waits until it replaces
	 * the old one before typing text; returns the new note's file name.
	 */
	private static String newNote(FiiNote note, String text) throws InterruptedException {
		String previous = note.getCurrentNote() == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		note.editor.append(text);
		// Idles once more so the editor handles the appended text before the file name is read.
		shadowOf(Looper.getMainLooper()).idle();
		return note.getCurrentNote().fileName;
	}

	/**
	 * Matches pinned shortcuts by their short label and returns null when none matches; callers
	 * call getIntent on the result at once, so a missing shortcut fails the test there.
	 */
	private ShortcutInfo pinned(String label) {
		for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getPinnedShortcuts())
			if (info.getShortLabel().toString().equals(label))
				return info;
		return null;
	}

	@Test
	public void pinnedShortcutsOpenTheirNoteAndTheCalendar() throws Exception {
		// Started with the package's launch intent, as the launcher would start it.
		FiiNote note = Robolectric.buildActivity(FiiNote.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		waitLoaded(note, null);
		String alpha = newNote(note, "Alpha");
		// as the editor's More menu adds it
		ShortcutHelper.addNoteShortcut(note, AppSettings.currentNote.pageName, AppSettings.currentNote.getTitle());
		// The intent is captured while Alpha is still current; the shortcut is found by the note's
		// title.
		Intent toNote = pinned(AppSettings.currentNote.getTitle()).getIntent();
		String beta = newNote(note, "Beta");
		// Beta is saved so that two distinct notes exist on disk; assertNotEquals checks that they
		// really differ.
		note.saveNote();
		assertNotEquals(alpha, beta);

		// With the shared current note cleared, waitLoaded below returns only once the new
		// activity has set a note of its own.
		AppSettings.currentNote = null;
		FiiNote opened = Robolectric.buildActivity(FiiNote.class, toNote).setup().get();
		// Waits for any note other than beta, then checks that it is alpha.
		waitLoaded(opened, beta);
		assertEquals(alpha, opened.getCurrentNote().fileName);
		assertEquals("Alpha", opened.editor.getText().toString());

		// the app's own shortcut, as the calendar's menu adds it
		ShortcutHelper.addMainShortcut(note);
		// The app's own shortcut carries the app name as its label.
		Intent toApp = pinned(app.getString(R.string.app_name)).getIntent();
		assertEquals(CalendarActivity.class.getName(), toApp.getComponent().getClassName());
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, toApp).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// An activity that is not finishing accepted the shortcut's intent and stayed open.
		assertFalse(calendar.isFinishing());
	}
}
