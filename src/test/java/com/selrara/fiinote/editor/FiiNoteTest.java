/*
 * Drives the editor activity the launcher starts under Robolectric and checks the start, a new
 * note kept over a restart, paging by keys and swipes, modes, undo and redo, the round trip
 * through the home screen, a rotation, an open link and a damaged notes index. Each test begins
 * with start(), which resolves the launcher activity from the manifest and waits for a note to
 * show. newNote then adds notes and types into them. Notes arrive from a loader thread, so
 * waitLoaded polls by idling the main looper, advancing the page's slide and sleeping until the
 * shown note changes. The AppSettings and NoteStorage statics persist between tests and are reset
 * in tearDown.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.editor.core.PageBar;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The editor as the launcher starts it: the start, a new note kept over a restart, paging between
 * notes, the modes, undo and redo, the home screen and a rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class FiiNoteTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// These AppSettings fields are static and outlive the activity within the test process, so
		// they are cleared here along with the storage before the next test starts.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private ActivityController<FiiNote> start() throws Exception {
		// The intent is resolved through the package manager as a launcher would resolve it, so
		// the assertion below also checks that the manifest's launcher entry is FiiNote;
		// found.get(0) throws if nothing matches.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		assertEquals(FiiNote.class.getName(), found.get(0).activityInfo.name);
		ActivityController<FiiNote> controller = Robolectric.buildActivity(FiiNote.class, intent).setup();
		// With previous null, any shown note ends the wait, because equals(null) is false for
		// every file name.
		waitLoaded(controller.get(), null);
		return controller;
	}

	/** Idles the main looper until the loader thread has shown a note other than previous. */
	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		// Up to 200 rounds of 20 ms of looper time plus 10 ms of real sleep, about 2 s in all; on
		// timeout it returns quietly and the caller's assertions report the failure.
		for (int i = 0; i < 200; i++) {
			// the frames of the page sliding aside for another note run meanwhile
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// computeScroll is called by hand so the scroller's slide keeps advancing between
			// idles; the exit check needs both the static current note and the activity's own note
			// to be set.
			note.dataCache.computeScroll();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note, String text) throws InterruptedException {
		// The name is taken before newNote so the wait can tell the fresh note from the one
		// already open.
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		note.editor.append(text);
		// Idling lets the main-thread work queued by the append run before the name is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return note.getCurrentNote().fileName;
	}

	@Test
	public void startOpensTheStorageAndANoteUnderTheTitleBar() throws Exception {
		FiiNote note = start().get();
		// A status of 0 marks a normal start, in contrast to the failed start checked further
		// down, where it is not 0.
		assertEquals(0, note.status);
		assertNotNull(NoteStorage.getNotesStore());
		assertNotNull(note.getCurrentNote());
		assertTrue(note.editor.isShown());
		assertNotNull(note.topMenu.titleView);
		assertTrue(note.topMenu.scrollButtons.isShown());
	}

	@Test
	public void newNoteAndItsTextAreThereAfterARestart() throws Exception {
		ActivityController<FiiNote> controller = start();
		String name = newNote(controller.get(), "Buy milk");
		assertEquals(1, controller.get().editMode);
		// The activity is destroyed and the static note and storage are dropped, so the second
		// start has to read the note back from disk.
		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);

		FiiNote again = start().get();
		assertEquals(name, again.getCurrentNote().fileName);
		assertEquals("Buy milk", again.editor.getText().toString());
	}

	@Test
	public void pageKeysMoveBetweenTwoNotes() throws Exception {
		FiiNote note = start().get();
		String first = newNote(note, "First");
		String second = newNote(note, "Second");
		// Saving before paging means the page keys move between two notes that are both stored.
		note.saveNote();

		// the folder lists its notes oldest first: page up goes back to the first one
		note.onKeyDown(KeyEvent.KEYCODE_PAGE_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
		// Passing second as previous makes the wait end only once a different note is shown.
		waitLoaded(note, second);
		assertEquals(first, note.getCurrentNote().fileName);
		assertEquals("First", note.editor.getText().toString());
		note.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		waitLoaded(note, first);
		assertEquals(second, note.getCurrentNote().fileName);
		assertEquals("Second", note.editor.getText().toString());
	}

	/** A finger dragged dx across the middle of the page, through the window. */
	private static void swipe(FiiNote note, int dx) {
		View window = note.getWindow().getDecorView();
		// A rightward drag starts near the left edge and a leftward one near the right edge; each
		// move adds dx*i/5, so for dx -260 from 290 the finger passes 238, 186, 134 and 82 and
		// lifts at 30.
		int x = dx > 0 ? 30 : 290, y = 250;
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void inReadingModeASwipeLeftOpensTheNextNoteAndASwipeRightThePreviousOne() throws Exception {
		FiiNote note = start().get();
		String first = newNote(note, "First");
		String second = newNote(note, "Second");
		note.saveNote();
		note.loadPage(first, true, true, false);
		waitLoaded(note, second);
		// The swipes run after finishEdit(true), the state in which this test expects a swipe to
		// change the note.
		note.finishEdit(true);
		// Two rounds check that paging works again after a first swipe in each direction, not only
		// once.
		for (int round = 0; round < 2; round++) {
			swipe(note, -260);
			waitLoaded(note, first);
			assertEquals(second, note.getCurrentNote().fileName);
			swipe(note, 260);
			waitLoaded(note, second);
			assertEquals(first, note.getCurrentNote().fileName);
		}
	}

	@Test
	public void inPageModeASwipeLeftShowsTheNextPageAndASwipeRightThePreviousOne() throws Exception {
		FiiNote note = start().get();
		newNote(note, "Pages");
		NoteDocument.applyDisplayMode(note, 1);
		PageBar bar = note.editor.pageBar;
		bar.show();
		bar.addPage();
		bar.addPage();
		note.findViewById(R.id.page_mode_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the page mode button after adding two pages is what puts the editor in mode 6.
		assertEquals(6, note.editMode);
		// Starting from the first page makes the left swipe's expected index 1 and the right
		// swipe's return to 0 unambiguous.
		bar.firstPage();
		swipe(note, -200);
		assertEquals(1, bar.selectedIndex);
		swipe(note, 200);
		assertEquals(0, bar.selectedIndex);
	}

	@Test
	public void openingPageTwoOfFourLoadsPageThreeBeforeItIsShown() throws Exception {
		FiiNote note = start().get();
		String[] pages = new String[4];
		for (int i = 0; i < 4; i++)
			pages[i] = newNote(note, "Page " + (i + 1));
		note.saveNote();
		// The cache is emptied so that page 3 can only be found there if opening page 2 loads it
		// anew.
		PageLoader.getInstance().clearPages();
		note.openNote(NoteStorage.findNote(pages[1], null), false);
		// pages[3] was the open note, so the wait ends when the opened note replaces it.
		waitLoaded(note, pages[3]);
		// the loader's three-page cache takes page 3 on its worker
		Field field = PageLoader.class.getDeclaredField("cache");
		field.setAccessible(true);
		NoteDocument[] cache = (NoteDocument[]) field.get(PageLoader.getInstance());
		boolean loaded = false;
		for (int i = 0; i < 200 && !loaded; i++, Thread.sleep(20))
			synchronized (cache) {
				loaded = Arrays.stream(cache).anyMatch(doc -> doc != null && doc.pageName.equals(pages[2]));
			}
		assertTrue(loaded);
		// The preloaded neighbour must not have replaced the note that was opened.
		assertEquals(pages[1], note.getCurrentNote().fileName);
	}

	@Test
	public void modesSwitchAndSelectionReturnsToTheModeUnderIt() throws Exception {
		FiiNote note = start().get();
		for (int mode : new int[] {1, 2, 3, 0}) {
			assertTrue(note.setMode(mode, true));
			assertEquals(mode, note.editMode);
		}
		note.setMode(3, true);
		// Selection started from mode 3 reports mode 4, and leaving it restores 3 rather than a
		// fixed default.
		note.startSelection();
		assertEquals(4, note.editMode);
		note.exitSelectionMode();
		assertEquals(3, note.editMode);
	}

	@Test
	public void ctrlZUndoesTypingAndCtrlYRedoesIt() throws Exception {
		FiiNote note = start().get();
		newNote(note, "Hello");
		// beginChange before the append makes " world" the change that Ctrl-Z takes back, leaving
		// "Hello" as typed by newNote.
		note.undo.beginChange();
		note.editor.append(" world");
		shadowOf(Looper.getMainLooper()).idle();

		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON));
		assertEquals("Hello", note.editor.getText().toString());
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y, 0, KeyEvent.META_CTRL_ON));
		assertEquals("Hello world", note.editor.getText().toString());
	}

	@Test
	public void navButtonGoesHomeAndTheHomeSideOpensTheEditor() throws Exception {
		FiiNote note = start().get();
		String name = newNote(note, "Home and back");
		// onNavButton both starts HomeActivity with the NOTEBOOK extra set and finishes the
		// editor, which the three assertions check.
		note.onNavButton();
		Intent home = shadowOf(note).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("NOTEBOOK", false));
		assertTrue(note.isFinishing());

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Moving the home pager to page index 2 is the step that starts the editor here.
		activity.categoryController.pager.setCurrentPage(2, false);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), editor.getComponent().getClassName());

		// The static note is cleared so the new editor has to find the note from the intent and
		// storage instead of reusing the one in memory.
		AppSettings.currentNote = null;
		FiiNote again = Robolectric.buildActivity(FiiNote.class, editor).setup().get();
		waitLoaded(again, null);
		assertEquals(name, again.getCurrentNote().fileName);
		assertEquals("Home and back", again.editor.getText().toString());
	}

	@Test
	public void rotationKeepsTheNoteAndItsText() throws Exception {
		ActivityController<FiiNote> controller = start();
		String name = newNote(controller.get(), "Turned");
		RuntimeEnvironment.setQualifiers("land");
		// The configuration is rebuilt from the resources after the landscape qualifier is set,
		// and controller.get() afterwards returns whichever activity instance is now running.
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idle();

		FiiNote note = controller.get();
		assertTrue(note.landscape);
		assertEquals(name, note.getCurrentNote().fileName);
		assertEquals("Turned", note.editor.getText().toString());
	}

	@Test
	public void anOpenLinkWithAParagraphOpensItsNote() throws Exception {
		ActivityController<FiiNote> controller = start();
		String first = newNote(controller.get(), "First");
		String second = newNote(controller.get(), "Second");
		controller.get().saveNote();
		// The link names the first note followed by "+0", and the wait ends once the shown note is
		// no longer second.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fiinote_open://" + first + "+0")));
		waitLoaded(controller.get(), second);
		assertEquals(first, controller.get().getCurrentNote().fileName);
	}

	@Test
	public void anEditorLeftOnAStorageFailureCanBePaused() throws Exception {
		start().pause().stop().destroy();
		NoteStorage.resetStorage(false);
		// After a normal start has created the storage, the notes index is overwritten with a
		// single byte so the next start fails to read it.
		Files.write(new File(StoragePaths.getFiinoteDir() + "notes/index.dat").toPath(), new byte[] {7});
		ActivityController<FiiNote> controller = Robolectric.buildActivity(FiiNote.class).setup();
		controller.pause();
		// Pausing an editor whose start failed must return without throwing and must leave a
		// nonzero status.
		assertTrue(controller.get().status != 0);
	}

	@Test
	public void aDamagedNotesIndexShowsWhatFailedAndClosesTheEditor() throws Exception {
		start().pause().stop().destroy();
		NoteStorage.resetStorage(false);
		Files.write(new File(StoragePaths.getFiinoteDir() + "notes/index.dat").toPath(), new byte[] {7});
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.storage_unavailable), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.storage_notes_failed), shadowOf(dialog).getMessage());
		// The dialog's positive button is what finishes the editor.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.isFinishing());
	}
}
