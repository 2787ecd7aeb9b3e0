/*
 * Starts FiiNote from a launcher intent and drives the title bar by key events, taps and
 * popup-list clicks, checking the effect on AppSettings.currentNote, AppSettings.currentFolder and
 * NoteStorage. Note loading is not finished when setup returns, so the helpers idle the main
 * looper and poll until a different note is current. tearDown clears the shared static settings
 * and storage so one test's note and folder do not carry into the next. Popup menus are reached
 * through the latest popup window and clicked by row position.
 */
package com.selrara.fiinote.editor.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The editor's title bar as the launcher starts FiiNote: the title editor, the "more" menu (rename,
 * duplicate, move to a folder) and the page navigator, each through the listeners the bar installs
 * on its views.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Set before every start so each test's activity sees the same storageState value.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// These statics outlive the activity; without clearing them the next test would begin with
		// this test's note and folder.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	/**
	 * setup runs the activity through create, start and resume; the controller is returned so a
	 * test can later pause, stop, destroy or reconfigure it.
	 */
	private ActivityController<FiiNote> start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app.getPackageName(), FiiNote.class.getName());
		ActivityController<FiiNote> controller = Robolectric.buildActivity(FiiNote.class, intent).setup();
		waitLoaded(controller.get(), null);
		return controller;
	}

	/**
	 * Polls up to 200 times, 10 ms apart, for a current note whose file name differs from
	 * previous; with previous null any loaded note ends the wait. If none arrives it returns
	 * quietly and the test's own assertions fail instead.
	 */
	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note, String text) throws InterruptedException {
		// The current file name is taken before newNote so waitLoaded can tell the new note from
		// the old; with nothing current it waits for any note.
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		note.editor.append(text);
		shadowOf(Looper.getMainLooper()).idle();
		return note.getCurrentNote().fileName;
	}

	/** A finger down and up on the view, as its touch listener sees it. */
	private static void tap(View view, float x) {
		// The up comes 50 ms after the down at the same point, with y fixed at 1, so only x varies
		// between taps.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchKeyOpensTheTitleEditorAndOkSavesTheTitle() throws Exception {
		ActivityController<FiiNote> controller = start();
		FiiNote note = controller.get();
		String name = newNote(note, "Body text");
		InlineSearchBar bar = note.topMenu.sideMenu;

		// The search key opens the title editor; the spaces around the typed title are dropped on
		// OK, as the saved "Shopping" shows.
		note.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.isShowing());
		bar.editText.setText("  Shopping  ");
		bar.searchButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Shopping", AppSettings.currentNote.title);

		// back in the editor leaves the title as it was
		bar.container.setVisibility(View.GONE);
		// Hiding the container first lets show open the bar afresh, prefilled with the saved
		// title.
		bar.show();
		assertEquals("Shopping", bar.editText.getText().toString());
		bar.editText.setText("Other");
		// dispatchKeyEventPreIme delivers Back the way it arrives while the keyboard is up.
		bar.editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Shopping", AppSettings.currentNote.title);

		note.saveNote();
		// Saving, tearing down the activity and clearing the in-memory note and storage make the
		// next start read everything back, so the file name and title checked below must have been
		// persisted.
		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);
		FiiNote again = start().get();
		assertEquals(name, again.getCurrentNote().fileName);
		assertEquals("Shopping", AppSettings.currentNote.title);
	}

	@Test
	public void moreMenuDuplicatesTheNote() throws Exception {
		FiiNote note = start().get();
		String name = newNote(note, "Twice");
		tap(note.topMenu.menuIcon, 1);
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// no pinned pages: item 2 is the copy entry
		list.performItemClick(null, 2, 2);
		// Duplicating switches to the copy, so waiting for a file name other than the original
		// marks the copy as loaded.
		waitLoaded(note, name);

		assertNotEquals(name, note.getCurrentNote().fileName);
		assertEquals("Twice", note.editor.getText().toString());
		// The original stays in its folder beside the copy.
		assertTrue(NoteStorage.getFolder(AppSettings.currentNote.storageId).findEntry(name) != null);
	}

	@Test
	public void moreMenuDeleteMovesTheNoteToTheTrash() throws Exception {
		FiiNote note = start().get();
		String first = newNote(note, "Keep");
		String name = newNote(note, "Throw away");
		// Saved first so the note exists in storage before it is moved to the trash.
		note.saveNote();
		tap(note.topMenu.menuIcon, 1);
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// no pinned pages: item 3 is the red delete entry
		list.performItemClick(null, 3, 3);
		waitLoaded(note, name);

		// After the delete the editor falls back to the note made before it.
		assertEquals(first, note.getCurrentNote().fileName);
		assertTrue(NoteStorage.getNotesStore().find(name) == null);
		NoteStorage.getTrashStore().refresh();
		// The trash store is refreshed before listing, and its first path is the deleted note's
		// name.
		assertEquals(name, NoteStorage.getTrashStore().listPaths("")[0]);
	}

	@Test
	public void pageNavigatorAddsPagesAndStepsThroughThem() throws Exception {
		FiiNote note = start().get();
		newNote(note, "Paged");
		NoteDocument.applyDisplayMode(note, 1);
		note.showPageMenu(note.topMenu.titleView);
		PageNavigator pages = note.topMenu.actionBar;
		tap(pages.pageText, 1);
		assertTrue(note.editor.pageBar.isShowing());

		tap(pages.addButton, 1);
		tap(pages.addButton, 1);
		// Two adds give overlay.count 2 and leave the newest page, index 1, selected; the first
		// button then selects 0, the third moves from 0 to 1 and the second from 1 back to 0.
		assertEquals(2, AppSettings.currentNote.body.overlay.count);
		assertEquals(1, note.editor.pageBar.selectedIndex);
		tap(pages.firstButton, 1);
		assertEquals(0, note.editor.pageBar.selectedIndex);
		tap(pages.thirdButton, 1);
		assertEquals(1, note.editor.pageBar.selectedIndex);
		tap(pages.secondButton, 1);
		assertEquals(0, note.editor.pageBar.selectedIndex);
	}

	@Test
	public void moreMenuRenamesTheNoteInItsList() throws Exception {
		FiiNote note = start().get();
		String name = newNote(note, "Paged");
		// a note with pages gets the rename entry at the top of the menu
		NoteDocument.applyDisplayMode(note, 1);
		note.editor.pageBar.addPage();
		tap(note.topMenu.menuIcon, 1);
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Row 0 holds the action icons, so the rename entry is row 1.
		assertEquals("Edit title", list.getAdapter().getItem(1).toString());
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		InlineSearchBar bar = note.topMenu.sideMenu;
		assertTrue(bar.isShowing());
		bar.editText.setText("Trip plan");
		bar.searchButton.performClick();
		assertEquals("Trip plan", AppSettings.currentNote.title);
		// The new title also becomes the note's label in the notes store, looked up by file name.
		assertEquals("Trip plan", NoteStorage.getNotesStore().find(name).getLabel(false));
	}

	@Test
	public void moreMenuMovesTheNoteToAnotherFolder() throws Exception {
		FiiNote note = start().get();
		// The target folder is created before the note so the chooser can list it as a
		// destination.
		assertTrue(NoteStorage.getNotesStore().create(app, "##Work", 0xFF336699, null));
		String name = newNote(note, "Move me");
		tap(note.topMenu.menuIcon, 1);
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// item 4: the folder menu, whose first entry (no recent folders) lists the notes folders
		list.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		folders.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter targets = chooser.getListView().getAdapter();
		// The target is found by its full path string rather than by position, so the order of the
		// chooser's entries does not matter; work stays -1 if the entry is missing.
		int work = -1;
		for (int i = 0; i < targets.getCount(); i++)
			if ("##notes/##Work".equals(targets.getItem(i)))
				work = i;
		shadowOf(chooser).clickOnItem(work);
		// The move finishes later; poll up to 100 times, 10 ms apart, until the current folder
		// becomes the target.
		for (int i = 0; i < 100 && !"##notes/##Work".equals(AppSettings.currentFolder); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		// Refreshed so listPaths sees the move: the note is first in ##Work and no longer in
		// ##unfiled.
		NoteStorage.getNotesStore().refresh();
		assertEquals(name, NoteStorage.getNotesStore().listPaths("##Work")[0]);
		assertFalse(Arrays.asList(NoteStorage.getNotesStore().listPaths("##unfiled")).contains(name));
		assertEquals("##notes/##Work", AppSettings.currentFolder);
	}

	@Test
	public void moreMenuShowsInfoSignsOnAndOpensTheCalendarOnTheNotesDate() throws Exception {
		FiiNote note = start().get();
		newNote(note, "Dated");
		// no pinned pages or revision: row 8 is the date, row 0 holds the action icons
		tap(note.topMenu.menuIcon, 1);
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Row 8's view is built straight from the adapter and a child of it clicked by id, which
		// opens an info dialog titled with the note's title whose message ends in a line holding
		// 5.
		list.getAdapter().getView(8, null, list).findViewById(2131165702).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppSettings.currentNote.getTitle(), shadowOf(info).getTitle().toString());
		assertTrue(shadowOf(info).getMessage().toString().endsWith("\n5"));

		tap(note.topMenu.menuIcon, 1);
		list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// the first row holds the three action icons side by side (centred), above no item text
		View actions = list.getAdapter().getView(0, null, list);
		actions.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// Measured at an exact 400 px width and laid out so child positions are real; equal top
		// plus bottom sums for the first and third icons mean they share a vertical centre.
		actions.layout(0, 0, 400, actions.getMeasuredHeight());
		View first = actions.findViewById(2131165699), third = actions.findViewById(2131165701);
		assertEquals(first.getTop() + first.getBottom(), third.getTop() + third.getBottom());
		assertFalse(actions.findViewById(2131165704).isShown());
		actions.findViewById(2131165699).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog signOn = ShadowAlertDialog.getLatestAlertDialog();
		// The icon opens a new dialog, distinct from the info one still referenced above.
		assertNotEquals(info, signOn);
		assertEquals(app.getString(com.wallet.univer.R.string.sign_on), shadowOf(signOn).getTitle().toString());
		signOn.dismiss();

		tap(note.topMenu.menuIcon, 1);
		list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// the row shows the note's date (month and day in either order)
		Calendar today = Calendar.getInstance();
		// Calendar months are zero-based, hence +1; both parts are padded to two digits, so March
		// 5 reads 03-05 or 05-03.
		String mm = String.format("%02d", today.get(Calendar.MONTH) + 1), dd = String.format("%02d", today.get(Calendar.DAY_OF_MONTH));
		String date = list.getAdapter().getItem(8).toString();
		assertTrue(date, date.equals(mm + "-" + dd) || date.equals(dd + "-" + mm));
		list.performItemClick(null, 8, 8);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the date row starts CalendarActivity with YEAR, MONTH (zero-based, as Calendar
		// gives it) and DATE extras for today, the new note's date.
		Intent calendar = shadowOf(note).getNextStartedActivity();
		assertNotNull(calendar);
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		assertEquals(today.get(Calendar.YEAR), calendar.getIntExtra("YEAR", -1));
		assertEquals(today.get(Calendar.MONTH), calendar.getIntExtra("MONTH", -1));
		assertEquals(today.get(Calendar.DAY_OF_MONTH), calendar.getIntExtra("DATE", -1));
	}

	/** A finger down and up on the mode control x into it, as the window hands them on. */
	private static void tapInWindow(FiiNote note, float x) {
		View control = note.topMenu.scrollButtons;
		// Drawn once before the touch so anything the control sets up while drawing is in place;
		// the width is kept at least 1 because createBitmap rejects a zero width.
		control.draw(new Canvas(Bitmap.createBitmap(Math.max(1, control.getWidth()), control.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		control.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		View window = note.getWindow().getDecorView();
		// Events go to the decor view in window coordinates, the control's window position plus x
		// across and its vertical middle, so they travel the normal dispatch path down to the
		// control.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + control.getHeight() / 2f, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + control.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTapOnTheModeControlSwitchesWhileThePenHintShows() throws Exception {
		// A 360 by 800 dp portrait screen, where each tap on the control opens a popup whose row i
		// picks modes[i].
		RuntimeEnvironment.setQualifiers("w360dp-h800dp");
		ActivityController<FiiNote> controller = start();
		FiiNote note = controller.get();
		newNote(note, "Modes");
		// portrait: text, pen, select, calc from the popup, one tap each
		int[] modes = {1, 2, 3, 7};
		for (int i = 0; i < modes.length; i++) {
			PopupWindow before = shadowOf(app).getLatestPopupWindow();
			tapInWindow(note, 10);
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			// Each tap must open a new popup rather than leave the previous one as the latest.
			assertNotSame("tap " + i, before, popup);
			((ListView) popup.getContentView()).performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(modes[i], note.editMode);
		}
		// turned on a wide screen, the control shows text, pen and select side by side, 83dp each
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idle();
		for (int mode = 1; mode <= 3; mode++) {
			// x = 83 * mode - 40 gives 43, 126 and 209, each within a point of the middle of its
			// 83-wide segment (41.5, 124.5, 207.5).
			tapInWindow(note, 83 * mode - 40);
			assertEquals(mode, note.editMode);
		}
	}
}
