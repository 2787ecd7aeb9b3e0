/*
 * Runs NoteStorage's dialog-driven note operations against real files in the Robolectric app
 * directory. setUp creates new storage and a plain Activity to host the dialogs, and makes
 * AsyncTask work run inline, so idling the main looper delivers task results and dialog callbacks.
 * The helpers save notes directly through NoteDocument, read text back through the store index,
 * and build the on-disk path of a note. Assertions check the in-memory stores, a NoteFolder
 * freshly loaded from disk, and the files themselves. tearDown resets the storage and deletes the
 * fiinote directory, so each test starts empty.
 */
package com.selrara.fiinote.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.storage.loader.PageLoadListener;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Managing notes as the category and browser screens do it (NoteStorage's dialogs and their
 * tasks): move, copy, trash, restore, delete for good, empty the trash; moving the data between
 * internal and external storage; the page loader preloading the neighbouring notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteManagementTest {

	private Context context;
	/**
	 * A bare activity that only hosts the dialogs NoteStorage opens.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		StoragePaths.storageState = -1;
		// the progress dialogs' tasks run at once; their results arrive when the looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// -1 is the result when initStorage has just created the directories; a later call that
		// finds them returns 0.
		assertEquals(-1, NoteStorage.initStorage(context, true));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		NoteStorage.resetStorage(false);
		// Removes the files as well, so the next test's index starts with no notes.
		FileUtils.deleteRecursively(StoragePaths.getFiinoteFile());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Saves a new note into the given folder and returns the page name the save assigned, which
	 * the tests use to find it again.
	 */
	private String saveNote(String folder, String text) {
		NoteDocument doc = new NoteDocument(folder, null, null, null);
		doc.text = new FiiSpannableStringBuilder(text);
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		return doc.pageName;
	}

	private static String textOf(String name) {
		// Looks the note up through the store index, so the text read back comes from the note
		// file that the index points to.
		NoteEntry entry = NoteStorage.findNote(name, null);
		assertNotNull(entry);
		NoteDocument doc = NoteDocument.loadFromInfo(entry, -1, false, false);
		assertNotNull(doc);
		return doc.text.toString();
	}

	private static File noteDir(String dirName, String name) {
		// For dirName "notes/" and name "abc", this gives the fiinote directory +
		// "notes/abc.notz/abc.note".
		return new File(StoragePaths.getFiinoteDir() + dirName + name + ".notz/" + name + ".note");
	}

	private static void clickPositive() {
		// The latest dialog is the confirmation that the previous call opened; after the click,
		// idling runs the task it starts.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void noteMovesToAnotherFolderThenIntoTheArchive() {
		NoteFolder notes = NoteStorage.getNotesStore();
		String name = saveNote("##notes/##unfiled", "Move me");

		// A move inside the notes store only changes the entry's folder, and no confirmation is
		// needed, so idling is enough.
		NoteStorage.showNoteMoveDialog(activity, null, notes, "##notes/##unfiled", "##notes/##Work", new String[] {name});
		idle();
		assertEquals("##notes/##Work", notes.find(name).folder);
		// A NoteFolder loaded from disk sees the new folder, which shows that the index was saved
		// and not only changed in memory.
		NoteFolder fresh = new NoteFolder("##notes/", "notes/");
		assertTrue(fresh.load(context));
		assertEquals("##notes/##Work", fresh.find(name).folder);

		// into another store: the note's folder goes along on disk, under the same group
		NoteStorage.showNoteMoveDialog(activity, null, notes, "##notes/##Work", "##archive/", new String[] {name});
		idle();
		assertNull(notes.find(name));
		// The store prefix changes and the group stays: "##notes/##Work" becomes
		// "##archive/##Work".
		assertEquals("##archive/##Work", NoteStorage.getArchiveStore().find(name).folder);
		assertFalse(noteDir("notes/", name).exists());
		assertTrue(noteDir("archive/", name).isFile());
		assertEquals("Move me", textOf(name));
	}

	@Test
	public void copyIsANewNoteInTheTargetFolder() {
		NoteFolder notes = NoteStorage.getNotesStore();
		String name = saveNote("##notes/##unfiled", "Copy me");

		// Copies from ##unfiled to ##Work; the copy gets a new name and its own note file, while
		// the original stays where it was.
		NoteStorage.showFolderPicker(activity, "##notes/##unfiled", "##notes/##Work", new String[] {name});
		idle();
		String[] copies = notes.listPaths("##notes/##Work");
		assertEquals(1, copies.length);
		assertFalse(name.equals(copies[0]));
		assertTrue(noteDir("notes/", copies[0]).isFile());
		assertEquals("Copy me", textOf(copies[0]));
		assertArrayEquals(new String[] {name}, notes.listPaths("##notes/##unfiled"));
		assertEquals("Copy me", textOf(name));
	}

	@Test
	public void trashedNoteIsRestoredToItsFolder() {
		NoteFolder notes = NoteStorage.getNotesStore(), trash = NoteStorage.getTrashStore();
		String name = saveNote("##notes/##Work", "Keep me");

		// Removing from the notes store moves the note to the trash without asking, so no click
		// follows; "##notes/##Work" becomes "##trashbox/##Work".
		NoteStorage.confirmRemove(activity, null, notes, null, new String[] {name}, R.string.e_rmv);
		idle();
		assertNull(notes.find(name));
		assertEquals("##trashbox/##Work", trash.find(name).folder);
		assertTrue(noteDir(trash.dirName, name).isFile());

		// Adding from the trash puts the note back in the notes store under its old group,
		// "##Work".
		NoteStorage.showAddDialog(activity, null, trash, "##trashbox/##Work", new String[] {name});
		idle();
		assertNull(trash.find(name));
		assertEquals("##notes/##Work", notes.find(name).folder);
		assertEquals("Keep me", textOf(name));
	}

	@Test
	public void removingFromTheTrashDeletesForGoodAndEmptyingClearsIt() {
		NoteFolder notes = NoteStorage.getNotesStore(), trash = NoteStorage.getTrashStore();
		String first = saveNote("##notes/##unfiled", "First");
		String second = saveNote("##notes/##unfiled", "Second");
		// Moves both notes to the trash directly, without a dialog, to set up the deletions below.
		assertTrue(NoteStorage.moveNotesTo(context, new String[] {first, second}, notes, "##trashbox/"));

		// Removing from the trash store asks first, hence the click; the note is then gone for
		// good.
		NoteStorage.confirmRemove(activity, null, trash, null, new String[] {first}, R.string.e_rmv);
		idle();
		clickPositive();
		assertNull(trash.find(first));
		// The parent of the note file is its .notz folder, so the whole folder must be gone, not
		// only the file.
		assertFalse(noteDir(trash.dirName, first).getParentFile().exists());
		assertNotNull(trash.find(second));

		// Empties the whole trash after confirmation; the second note goes the same way as the
		// first.
		NoteStorage.confirmDelete(activity, null);
		idle();
		clickPositive();
		assertNull(trash.find(second));
		assertFalse(noteDir(trash.dirName, second).getParentFile().exists());
		// The trash index read back from disk no longer lists the note either.
		NoteFolder fresh = new NoteFolder("##trashbox/", "trash/");
		assertTrue(fresh.load(context));
		assertNull(fresh.find(second));
	}

	@Test
	public void dataMovesToExternalStorageAndBack() {
		// a device's external directory never changes, while Robolectric gives each test a new one
		// and the app keeps the one it read first
		StoragePaths.externalStorageDir.mkdirs();
		// Points Robolectric's external directory at the one StoragePaths already holds, so the
		// files the app writes and the paths the test checks agree.
		ShadowEnvironment.setExternalStorageDirectory(StoragePaths.externalStorageDir.toPath());
		String name = saveNote("##notes/##unfiled", "Travelling note");
		File home = StoragePaths.getHomeDirectory(context);
		File external = new File(Environment.getExternalStorageDirectory(), "fiinote");

		// The data is moved off the home directory, and the home directory is removed.
		StoragePaths.migrateToExternal(activity);
		idle();
		assertFalse(home.exists());
		assertTrue(new File(external, "notes/" + name + ".notz/" + name + ".note").isFile());
		NoteStorage.resetStorage(false);
		// After a reset, initStorage finds the existing data (0) and now resolves it on external
		// storage.
		assertEquals(0, NoteStorage.initStorage(context, false));
		assertEquals(StoragePaths.externalRootDir + "fiinote/", StoragePaths.getFiinoteDir());
		assertEquals("Travelling note", textOf(name));

		// Moves the data back into the home directory; the external copy is removed.
		StoragePaths.restoreFromBackup(activity, StoragePaths.getHomeDirectory(activity));
		idle();
		assertFalse(external.exists());
		assertTrue(new File(home, "fiinote/notes/" + name + ".notz/" + name + ".note").isFile());
		NoteStorage.resetStorage(false);
		assertEquals(0, NoteStorage.initStorage(context, false));
		// The fiinote directory is under the home directory again, as home + "/fiinote/".
		assertEquals(home + "/fiinote/", StoragePaths.getFiinoteDir());
		assertEquals("Travelling note", textOf(name));
	}

	@Test
	public void loadingANotePreloadsItsNeighboursOnTheWorker() throws Exception {
		String first = saveNote("##notes/##unfiled", "One");
		String middle = saveNote("##notes/##unfiled", "Two");
		String last = saveNote("##notes/##unfiled", "Three");
		AppSettings.setCurrentFolder("##notes/##unfiled");
		NoteEntry entry = NoteStorage.getNotesStore().find(middle);

		CountDownLatch loaded = new CountDownLatch(1);
		NoteDocument[] page = new NoteDocument[1];
		// Asks the page loader for the middle note; both callbacks count the latch down, so the
		// await ends either way, and on error page[0] stays null and the text check fails.
		PageLoader.getInstance().submitRequest(0, entry.fileName, entry.folder, entry.index, entry.date, entry.layout, false, entry.excerpt, -1, null, -1, false, new PageLoadListener() {
			@Override
			public void onError(DrawContext request, int elapsed) {
				loaded.countDown();
			}

			@Override
			public void onLoaded(DrawContext request, NoteDocument loadedPage, int elapsed) {
				page[0] = loadedPage;
				loaded.countDown();
			}
		}, System.currentTimeMillis(), 0, null);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		assertEquals("Two", page[0].text.toString());

		// the worker goes on to load both neighbours into its three-page cache
		Field field = PageLoader.class.getDeclaredField("cache");
		field.setAccessible(true);
		NoteDocument[] cache = (NoteDocument[]) field.get(PageLoader.getInstance());
		long end = System.currentTimeMillis() + 10000;
		java.util.Set<String> names = new java.util.HashSet<>();
		// Polls every 20 ms for at most ten seconds, rebuilding the set each round until three
		// distinct pages are present.
		while (names.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			names.clear();
			// Locks the array while reading it, because the worker thread is filling it at the
			// same time.
			synchronized (cache) {
				for (NoteDocument doc : cache)
					if (doc != null)
						names.add(doc.pageName + "=" + doc.text);
			}
		}
		// Pairing each name with its text checks both which notes were loaded and that each was
		// loaded with its own content.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(first + "=One", middle + "=Two", last + "=Three")), names);
	}
}
