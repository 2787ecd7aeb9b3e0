/*
 * Checks the stores kept beside the notes. Revision history folders are built by hand, and
 * HistoryFiles is checked for how it thins and caps snapshots. Templates are checked as presets
 * and as a user template read back after the store is invalidated. Shortcut placeholders are
 * expanded, and the shortcuts file is saved and dropped. File types persist in FileAssocDb across
 * instances, and NavHelper's back stack is checked. setUp resolves the storage paths for each
 * test's application before any test uses them.
 */
package com.selrara.fiinote.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.text.ListMarkerSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stores beside the notes: revision history, templates, text shortcuts, file types and the
 * back navigation stack.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageStoresTest {

	/**
	 * HOUR is 3,600,000 ms and DAY is 86,400,000 ms.
	 */
	private static final long HOUR = 60L * 60 * 1000, DAY = 24 * HOUR;

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// the app's files dir is new for every test: have StoragePaths read it again
		StoragePaths.storageState = -1;
		StoragePaths.getHomeDirectory(context);
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	/** A history folder holding snapshots taken at these times, and a note file just written. */
	private static File historyWith(String page, long... times) throws Exception {
		// Snapshots are empty files named by their time in milliseconds plus ".note", under
		// temp/histories/<page>.
		File dir = new File(StoragePaths.getTempDir() + "histories/" + page);
		dir.mkdirs();
		for (long time : times)
			new File(dir, time + ".note").createNewFile();
		// The current note file, 200 zero bytes; its modification time becomes the new snapshot's
		// name.
		File current = new File(StoragePaths.getTempDir(), page + ".note");
		try (FileOutputStream out = new FileOutputStream(current)) {
			out.write(new byte[200]);
		}
		return current;
	}

	private static String[] names(String page) {
		// listHistory returns the snapshots newest first, as the assertions below rely on.
		File[] files = HistoryFiles.listHistory(page);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName();
		return names;
	}

	@Test
	public void historyKeepsTenSnapshotsThinnedOverTenDays() throws Exception {
		// no home directory: the data lives on external storage, where the temp dir is also the
		// shared fiinote_temp
		assertEquals(StoragePaths.externalRootDir, StoragePaths.getRootDir());
		long now = System.currentTimeMillis();

		// snapshots older than ten days are thinned to the newest of them
		String page = NoteEntry.randomKey();
		// Worked case: snapshots at 20, 15 and 11 days and at 3 and 2 hours ago. The three older
		// than ten days thin to the 11-day one, and the new file is added, leaving four.
		File current = historyWith(page, now - 20 * DAY, now - 15 * DAY, now - 11 * DAY, now - 3 * HOUR, now - 2 * HOUR);
		long time = current.lastModified();
		// The current file is moved into the history, so it no longer exists at its old path.
		HistoryFiles.saveHistory(page, current, 0);
		assertFalse(current.exists());
		assertArrayEquals(new String[] {time + ".note", (now - 2 * HOUR) + ".note", (now - 3 * HOUR) + ".note",
				(now - 11 * DAY) + ".note"}, names(page));

		// a save within an hour of the last snapshot keeps none, unless it is a kind that skips
		// the spacing (3: a sync or import overwrite)
		File again = historyWith(page);
		// This file comes moments after the last snapshot, so it is dropped and the count stays at
		// four, though the file is still removed.
		HistoryFiles.saveHistory(page, again, 0);
		assertFalse(again.exists());
		assertEquals(4, names(page).length);

		// at ten snapshots the oldest goes
		page = NoteEntry.randomKey();
		long[] ten = new long[10];
		for (int i = 0; i < 10; i++)
			ten[i] = now - (i + 1) * HOUR;
		current = historyWith(page, ten);
		time = current.lastModified();
		// Ten snapshots at 1 to 10 hours ago; kind 3 skips the one-hour spacing, so the new one is
		// kept, making eleven, and the 10-hour one is dropped to get back to ten.
		HistoryFiles.saveHistory(page, current, 3);
		String[] kept = names(page);
		assertEquals(10, kept.length);
		assertEquals(time + ".note", kept[0]);
		assertEquals((now - 9 * HOUR) + ".note", kept[9]);
	}

	@Test
	public void templatesListThePresetsAndAUserTemplateIsReadBack() {
		NoteStorage.initStorage(context, true);
		TemplateStore store = TemplateStore.getInstance();
		NoteFileHeader[] all = store.getAllTemplates();
		// Seven templates are listed before any user template, with the default first and
		// presetOne second.
		assertEquals(7, all.length);
		assertSame(TemplateStore.defaultTemplate, all[0]);
		assertSame(TemplateStore.presetOne, all[1]);

		NoteFileHeader mine = new NoteFileHeader();
		mine.path = "meeting";
		mine.text = "Meeting";
		mine.color = 0xFF336699;
		assertTrue(store.addTemplate(mine));
		assertTrue(new File(StoragePaths.getTemplateDir() + "meeting.tpl").isFile());

		store.invalidate();
		// invalidate drops the loaded store; ensureLoaded then builds a new instance, which reads
		// the saved .tpl file back.
		assertTrue(TemplateStore.ensureLoaded());
		TemplateStore fresh = TemplateStore.getInstance();
		assertNotSame(store, fresh);
		assertEquals(8, fresh.getAllTemplates().length);
		NoteFileHeader read = fresh.findTemplate("meeting", null);
		assertEquals("Meeting", read.text);
		assertEquals(0xFF336699, read.color);
		// Title lookup ignores case: "MEETING" finds the key "meeting".
		assertEquals("meeting", fresh.findNameByTitle("MEETING"));
		assertSame(TemplateStore.presetTwo, fresh.findTemplate("tOOnJHFyfPuMn4VjFmdHIw", "meeting"));
		// An unknown key with no second key falls back to the default template.
		assertSame(TemplateStore.defaultTemplate, fresh.findTemplate("gone", null));

		// a folder takes a template by its key
		NoteFolder notes = NoteStorage.getNotesStore();
		notes.setFolderTemplate(context, "##Work", "meeting");
		// The folder's template is the same object the store loaded, not a copy.
		assertSame(read, notes.getTemplate("##Work"));
	}

	@Test
	public void shortcutsExpandTimeAndTagAndTheListIsStored() {
		String year = new SimpleDateFormat("yyyy").format(new Date());
		// $TIME:yyyy$ is replaced by the date formatted with that pattern, so here it gives the
		// current year.
		assertEquals("at " + year + " ok", ShortcutStore.toSpannable("at $TIME:yyyy$ ok", false).toString());
		FiiSpannableStringBuilder tag = ShortcutStore.toSpannable("see $TAG:work$", false);
		// "see #work" is nine characters, so the U+FFFC marker sits at index 9, which is where the
		// ListMarkerSpan is found.
		assertEquals("see #work\uFFFC ", tag.toString());
		assertEquals(1, tag.getSpans(9, 10, ListMarkerSpan.class).length);
		// With the flag set, "home##note" gives just "home", and a plain "home" becomes the tag
		// form "#home" with a marker and a space.
		assertEquals("home", ShortcutStore.toSpannable("home##note", true).toString());
		assertEquals("#home\uFFFC ", ShortcutStore.toSpannable("home", true).toString());
		// Without emphasis, a tag is plain "#work" text, with no marker character.
		assertEquals("#work done", ShortcutStore.toSpannableNoEmphasis("$TAG:work$ done").toString());

		NoteStorage.initStorage(context, true);
		// Blank lines and lines starting with "##" are dropped: "one\n\n##hidden\ntwo" loads back
		// as one, two.
		ShortcutStore.getInstance().replaceText(context, "one\n\n##hidden\ntwo");
		ShortcutStore.reset();
		assertTrue(ShortcutStore.loadShortcuts(context));
		assertArrayEquals(new String[] {"one", "two"}, ShortcutStore.getInstance().getLines());
		// the dialog's reset button: back to the defaults, kept as no file
		ShortcutStore.getInstance().replaceText(context, null);
		assertFalse(new File(StoragePaths.getFiinoteDir() + "shortcuts.txt").exists());
		// After the reset, getLines returns the DEFAULT_SHORTCUTS array itself.
		assertSame(AppSettings.DEFAULT_SHORTCUTS, ShortcutStore.getInstance().getLines());
	}

	@Test
	public void fileTypesAreKeptInTheFileassocTable() {
		FileAssocDb db = new FileAssocDb(context);
		// Written to the fileassoc table and closed, so the fresh instance below must read it from
		// the database.
		db.setMimeType(".xyz", "application/x-xyz");
		db.close();

		FileAssocDb fresh = new FileAssocDb(context);
		assertEquals("application/x-xyz", fresh.getMimeType(".xyz"));
		// .mkv is not added here, yet it resolves, so the table holds entries the test did not
		// add.
		assertEquals("video/mkv", fresh.getMimeType(".mkv"));
		assertNull(fresh.getMimeType(".nosuchtype"));
		assertTrue(java.util.Arrays.asList(fresh.getAllMimeTypes()).contains("application/x-xyz"));
		fresh.removeMimeType(".xyz");
		assertNull(fresh.getMimeType(".xyz"));
		fresh.close();
	}

	@Test
	public void backGoesToTheLastPushedScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent a = new Intent("a"), b = new Intent("b"), c = new Intent("c");
		NavHelper.push(a, 1, 2);
		NavHelper.push(b, 2, 2);
		// b's kind is the reset kind: pushing c drops it, and a went already
		NavHelper.push(c, 1, 2);

		assertTrue(NavHelper.hasPending(activity));
		// Starts the last pushed intent and finishes the current activity.
		assertTrue(NavHelper.navigateBackOrHome(activity, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(c, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		// Nothing is left to go back to, so it returns false.
		assertFalse(NavHelper.navigateBackOrHome(activity, true));
	}
}
