/*
 * Checks BrowserActivity's note list against three notes saved in setUp: Milk and Bread in Work,
 * and Plan, tagged garden, in Home. The tests cover which rows appear, tag search, the list's
 * layout in the window, deleting to the trash, the page-picking mode that returns a result, and
 * the hand-off to FiiNote when storage is gone. Each test builds its own activity through start(),
 * which drains the main looper before returning. tearDown resets the storage singleton.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The note list screen started on notes made through NoteStorage and NoteDocument.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	private Context context;
	private NoteDocument milk, bread, plan;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
		assertTrue(NoteStorage.getNotesStore().create(context, "##Work", 0xFF336699, null));
		milk = note("##notes/##Work", "Milk", null);
		bread = note("##notes/##Work", "Bread", null);
		// Plan is saved outside the current folder, so it can only appear through the tag search
		// or be found by its page name.
		plan = note("##notes/##Home", "Plan", "garden");
		AppSettings.setCurrentFolder("##notes/##Work");
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	private NoteDocument note(String folder, String title, String tag) {
		NoteDocument doc = new NoteDocument(folder, null, null, null);
		doc.setTitle(title);
		doc.text = new FiiSpannableStringBuilder(title + " text\n");
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		if (tag != null) {
			// The tag is added to the stored entry after the save, through findNote, not to the
			// document itself.
			NoteStorage.findNote(doc.pageName, null).tags.add(tag);
		}
		return doc;
	}

	/**
	 * Collects the fileName of each row whose isFolder is true, in list order. Tests compare these
	 * names with the notes' pageName values.
	 */
	private static List<String> shown(BrowserActivity activity) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			if (activity.adapter.getEntry(i).isFolder()) {
				names.add(activity.adapter.getEntry(i).fileName);
			}
		}
		return names;
	}

	private BrowserActivity start(Intent intent) {
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void listShowsTheNotesOfTheFolderAndSearchByTagNarrowsIt() {
		BrowserActivity activity = start(new Intent(context, BrowserActivity.class));
		List<String> names = shown(activity);
		// Only the two Work notes are listed, not Plan.
		assertEquals(2, names.size());
		assertTrue(names.containsAll(Arrays.asList(milk.pageName, bread.pageName)));

		// typing a tag in the search field lists the notes of any folder that carry it
		activity.searchEdit.setText("Garden");
		// Runs the main-looper tasks due within the next 600 ms, which lets the search triggered
		// by the typed text run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The typed Garden matches the stored garden tag. The result crosses folders and leaves
		// only Plan, with filterType 0.
		assertEquals(0, activity.filterType);
		assertEquals(Arrays.asList(plan.pageName), shown(activity));
	}

	@Test
	public void theListFillsTheWindowUnderItsTitleBarWithItsRowsInSight() {
		BrowserActivity activity = start(new Intent(context, BrowserActivity.class));
		View window = activity.getWindow().getDecorView();
		View titleBar = activity.findViewById(com.wallet.univer.R.id.invisible);
		ListView list = activity.listView;
		assertTrue(titleBar.isShown() && titleBar.getHeight() > 0);
		assertTrue(list.getHeight() > window.getHeight() / 2);
		// The child count equals the adapter count only when every row is laid out, meaning none
		// is scrolled out of sight.
		assertEquals(activity.adapter.getCount(), list.getChildCount());
		// each row lies inside the window, under the bar
		int[] bar = new int[2], row = new int[2];
		// Window coordinates let each row's top be compared with the bar's bottom edge.
		titleBar.getLocationInWindow(bar);
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).getLocationInWindow(row);
			assertTrue(list.getChildAt(i).getHeight() > 0);
			// Each row must start at or below the bar's bottom and end within the window height.
			assertTrue(row[1] >= bar[1] + titleBar.getHeight() && row[1] + list.getChildAt(i).getHeight() <= window.getHeight());
		}
	}

	@Test
	public void deletingTheSelectedNotesMovesThemToTheTrash() {
		BrowserActivity activity = start(new Intent(context, BrowserActivity.class));
		activity.enterSelectionMode();
		activity.adapter.checked[shown(activity).indexOf(milk.pageName)] = true;
		// This class sets no inline executor, so the move finishes on another thread. The loop
		// below polls up to 500 times, 10 ms apart, draining the looper each time.
		activity.deleteSelected();
		// the move to the trash runs as a background task
		for (int i = 0; i < 500 && NoteStorage.getTrashStore().find(milk.pageName) == null; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) {}
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNull(NoteStorage.getNotesStore().find(milk.pageName));
		assertNotNull(NoteStorage.getTrashStore().find(milk.pageName));
		// Bread, which was not checked, stays in the notes store.
		assertNotNull(NoteStorage.getNotesStore().find(bread.pageName));
	}

	@Test
	public void pickPageReturnsTheTappedPage() {
		// The PICK_PAGE action puts the list in page-picking mode.
		BrowserActivity activity = start(new Intent("com.selrara.fiinote.PICK_PAGE"));
		ShadowActivity shadow = shadowOf(activity);
		// Until a page is tapped, the result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		int position = activity.adapter.indexOf(plan.pageName);
		assertTrue(position >= 0);

		shadowOf(activity.listView).performItemClick(position);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The tapped page comes back in the BOOKMARK_PAGE extra with RESULT_OK, and the activity
		// finishes.
		assertEquals(plan.pageName, shadow.getResultIntent().getStringExtra("BOOKMARK_PAGE"));
	}

	@Test
	public void withoutItsStorageTheListHandsOverToFiiNote() {
		// Deletes both the home directory and the fiinote file, so starting the list finds no
		// storage.
		FileUtils.deleteRecursively(StoragePaths.getHomeDirectory(context));
		FileUtils.deleteRecursively(StoragePaths.getFiinoteFile());
		BrowserActivity activity = start(new Intent(context, BrowserActivity.class));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), next.getComponent().getClassName());
		// FiiNote is started with RUN_SELF set, and the list finishes itself.
		assertTrue(next.getBooleanExtra("RUN_SELF", false));
		assertTrue(activity.isFinishing());
	}
}
