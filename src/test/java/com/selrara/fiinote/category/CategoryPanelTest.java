package com.selrara.fiinote.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteList;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	@Test
	public void notebookHomeListsTheNoteArchiveAndTrashFolders() {
		NoteStorage.initStorage(context, true);
		NoteFolder notes = NoteStorage.getNotesStore();
		notes.createNote(context, "##Work", null, 0);
		assertTrue(notes.create(context, "##Work", 0xFF112233, null));
		assertTrue(notes.save(context));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("NOTEBOOK", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CategoryFragment panel = home.categoryController;
		assertEquals(1, panel.pager.getCurrentPage());

		FolderRowView notesRow = (FolderRowView) panel.rowBuilder.findRow("##notes/");
		FolderRowView archiveRow = (FolderRowView) panel.rowBuilder.findRow("##archive/");
		FolderRowView trashRow = (FolderRowView) panel.rowBuilder.findRow("##trashbox/");
		assertEquals(context.getString(2131296759), notesRow.labelView.getText().toString());
		assertEquals(context.getString(2131296301), archiveRow.labelView.getText().toString());
		assertEquals(context.getString(2131296902), trashRow.labelView.getText().toString());
		assertTrue(notesRow.isExpanded());
		assertFalse(archiveRow.isExpanded());
		assertFalse(trashRow.isExpanded());

		FolderItemView work = (FolderItemView) panel.rowBuilder.findRow(notes.getPrefix() + "##Work");
		assertSame(notesRow.childView, work.getParent());
		// the folder lists are the pager's page 1
		assertSame(panel.pager.getChildAt(1), ((View) notesRow.getParent().getParent()).getParent());
	}

	private static String order(NoteList list) {
		StringBuilder names = new StringBuilder();
		for (NoteEntry e = (NoteEntry) list.head; e != null; e = (NoteEntry) e.next)
			names.append(e.fileName);
		return names.toString();
	}

	@Test
	public void noteListKeepsTheOldestFirstAndPlacesAnEqualDateAfterOrBeforeItsPeers() {
		NoteList list = new NoteList();
		assertFalse(list.add(new NoteEntry("##notes/", "a", 200), true));
		assertFalse(list.add(new NoteEntry("##notes/", "c", 300), true));
		assertFalse(list.add(new NoteEntry("##notes/", "b", 100), true));
		assertEquals("bac", order(list));
		// the same date as a: after it when the order is preferred, else before it
		assertTrue(list.add(new NoteEntry("##notes/", "d", 200), true));
		assertTrue(list.add(new NoteEntry("##notes/", "e", 200), false));
		assertEquals("beadc", order(list));
	}
}
