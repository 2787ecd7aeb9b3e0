/*
 * Robolectric tests of the category side panel and of the note list order. Each test builds an
 * activity, idles the main looper so posted work finishes, then finds panel rows by folder key
 * through rowBuilder.findRow and taps them or inspects their views. The helpers work together:
 * note saves a note carrying a span, open taps a row and rebuilds the browser from the intent that
 * tap started, shown reads the names it lists, and order reads a NoteList chain. Settings and
 * storage are static and shared across tests, so tearDown clears them after each one.
 */
package com.selrara.fiinote.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.notes.NoteList;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.FlaggedSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notebook home screen and its category panel: the note, archive and trash folders with the
 * folders made in them.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPanelTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// Set before every test so each starts from the same storage state rather than one an
		// earlier test left behind.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// Undoes the executor override that a test may install, so later tests get the normal task
		// scheduling back.
		ShadowPausedAsyncTask.reset();
		// Clearing currentNote matters because tests wait in a loop while it is null; a leftover
		// note would end that wait at once.
		AppSettings.currentNote = null;
		AppSettings.pendingTarget = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	@Test
	public void notebookHomeListsTheNoteArchiveAndTrashFolders() {
		NoteStorage.initStorage(context, true);
		NoteFolder notes = NoteStorage.getNotesStore();
		// The folder is created and saved before the home screen is built, so the panel has it to
		// show.
		notes.createNote(context, "##Work", null, 0);
		assertTrue(notes.create(context, "##Work", 0xFF112233, null));
		assertTrue(notes.save(context));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("NOTEBOOK", true)).setup().get();
		// Runs the posted work that fills the panel's rows.
		shadowOf(Looper.getMainLooper()).idle();
		CategoryFragment panel = home.categoryController;
		assertEquals(1, panel.pager.getCurrentPage());

		// Top-level folder rows are keyed by their name with a trailing slash.
		FolderRowView notesRow = (FolderRowView) panel.rowBuilder.findRow("##notes/");
		FolderRowView archiveRow = (FolderRowView) panel.rowBuilder.findRow("##archive/");
		FolderRowView trashRow = (FolderRowView) panel.rowBuilder.findRow("##trashbox/");
		// Labels are compared with resource strings, so the check holds in any locale.
		assertEquals(context.getString(2131296759), notesRow.labelView.getText().toString());
		assertEquals(context.getString(2131296301), archiveRow.labelView.getText().toString());
		assertEquals(context.getString(2131296902), trashRow.labelView.getText().toString());
		// Only the notes folder starts expanded.
		assertTrue(notesRow.isExpanded());
		assertFalse(archiveRow.isExpanded());
		assertFalse(trashRow.isExpanded());

		// A subfolder's key is its store's prefix plus its name, and its view sits inside the
		// notes row's child container.
		FolderItemView work = (FolderItemView) panel.rowBuilder.findRow(notes.getPrefix() + "##Work");
		assertSame(notesRow.childView, work.getParent());
		// the folder lists are the pager's page 1
		assertSame(panel.pager.getChildAt(1), ((View) notesRow.getParent().getParent()).getParent());
	}

	/**
	 * Saves a note in "##notes/##Home" whose text is one object replacement character carrying
	 * span, then the title and a newline; the starred flag goes into hasFontFile, and dirtyText
	 * makes saveNote write the text.
	 */
	private static NoteDocument note(Context context, String title, Object span, boolean starred) {
		NoteDocument doc = new NoteDocument("##notes/##Home", null, null, null);
		doc.setTitle(title);
		doc.text = SpanUtils.createSpanned("\ufffc", span);
		doc.text.append(title + "\n");
		doc.hasFontFile = starred;
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		return doc;
	}

	/** Taps the panel's row for key; the list it opens in the browser, by file name. */
	private static BrowserActivity open(FiiNote note, String key, int type) {
		note.categoryController.rowBuilder.findRow(key).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent list = shadowOf(note.getApplication()).getNextStartedActivity();
		assertEquals("fiinote_find://n" + type, list.getDataString());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, list).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(type, browser.filterType);
		return browser;
	}

	/**
	 * Collects the file name of each adapter item in display order.
	 */
	private static List<String> shown(BrowserActivity browser) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < browser.adapter.getCount(); i++)
			names.add(((ListEntry) browser.adapter.getItem(i)).fileName);
		return names;
	}

	@Test
	public void builtInCategoriesOfThePanelOpenTheirNoteListsOrScreens() throws Exception {
		// Async tasks run synchronously on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, FiiNote.class.getName());
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		// Waits up to 200 rounds of 10 ms, about 2 s, for the first note to load, idling the
		// looper each round.
		for (int i = 0; i < 200 && AppSettings.currentNote == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		NoteDocument starred = note(note, "Star", new FlaggedSpan(0, null), true);
		NoteDocument todo = note(note, "Todo", new CheckBoxSpan(0, null), false);
		// Opens the side panel so its rows exist to be found and tapped.
		note.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(starred.pageName), shown(open(note, "##fav/", 7)));
		assertEquals(Arrays.asList(todo.pageName), shown(open(note, "##todo/", 2)));
		// For "##calc/" only the started list type, 9, is checked.
		open(note, "##calc/", 9);
		// the calendar has its own row on the first page
		note.categoryController.pager.getChildAt(0).findViewById(androidx.loader.R.id.notification_main_column_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CalendarActivity.class.getName(), shadowOf(note.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// secret notes are for the full version: without it, only the key app is asked
		note.categoryController.rowBuilder.findRow("##secret/").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the key app's action no further activity was started.
		assertEquals("com.selrara.key.fiinote.Action", shadowOf(note.getApplication()).getNextStartedActivity().getAction());
		assertNull(shadowOf(note.getApplication()).getNextStartedActivity());
	}

	/**
	 * Walks the chain from head through next, joining file names, e.g. "bac" for b, a, c.
	 */
	private static String order(NoteList list) {
		StringBuilder names = new StringBuilder();
		for (NoteEntry e = (NoteEntry) list.head; e != null; e = (NoteEntry) e.next)
			names.append(e.fileName);
		return names.toString();
	}

	@Test
	public void noteListKeepsTheOldestFirstAndPlacesAnEqualDateAfterOrBeforeItsPeers() {
		NoteList list = new NoteList();
		// add returns false here because no entry already has the same date.
		assertFalse(list.add(new NoteEntry("##notes/", "a", 200), true));
		assertFalse(list.add(new NoteEntry("##notes/", "c", 300), true));
		assertFalse(list.add(new NoteEntry("##notes/", "b", 100), true));
		// Entries sort by date ascending: b(100), a(200), c(300).
		assertEquals("bac", order(list));
		// the same date as a: after it when the order is preferred, else before it
		assertTrue(list.add(new NoteEntry("##notes/", "d", 200), true));
		assertTrue(list.add(new NoteEntry("##notes/", "e", 200), false));
		assertEquals("beadc", order(list));
	}
}
