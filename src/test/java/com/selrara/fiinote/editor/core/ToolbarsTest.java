package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.HistoryFiles;
import com.selrara.fiinote.storage.NoteDocument;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/**
 * The page bar of a note opened in FiiNote as the launcher starts it: its thumbnails, the page
 * mode its zoom button enters (zoom fitted to the page), and the autoplay its menu sets up; the
 * note's pages in the viewer; the reminder row of the selection bar's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarsTest {

	private FiiNote note;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app.getPackageName(), FiiNote.class.getName());
		note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(null);
		note.newNote();
		waitLoaded(note.getCurrentNote().fileName);
	}

	@After
	public void tearDown() {
		AlarmStore.reset();
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	/** Idles the main looper until the loader thread has shown a note other than previous. */
	private void waitLoaded(String previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	/** A finger down and up on a button of the page navigator, as its touch listener sees it. */
	private void tap(int id) {
		View view = note.findViewById(id);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		note.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aQuickRecordLetGoInItsCountdownEndsIt() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShortRecordOverlay overlay = note.editor.shortRecordOverlay;
		// the record area pressed and let go at once, the first time, before any recording began
		overlay.start();
		assertFalse(overlay.isIdle());
		assertFalse(overlay.finish());
		assertTrue(overlay.isIdle());
	}

	@Test
	public void pageModeFitsTheZoomAndAutoplayTurnsThePagesToTheEnd() {
		note.editor.append("First part\nSecond part");
		NoteDocument.applyDisplayMode(note, 1);
		note.showPageMenu(note.topMenu.titleView);
		PageBar bar = note.editor.pageBar;
		// the page counter shows the bar, whose add button makes two pages with a thumbnail each
		tap(R.id.pageText);
		assertTrue(bar.isShowing());
		tap(R.id.pageAddButton);
		tap(R.id.pageAddButton);
		ViewGroup thumbs = (ViewGroup) note.findViewById(R.id.note_thumb_strip);
		assertEquals(2, thumbs.getChildCount());

		// the zoom button enters page mode, which zooms the page to fit the screen
		click(R.id.page_mode_button);
		assertEquals(6, note.editMode);
		float fit = bar.getFitZoom();
		assertNotEquals(1, fit, 0.01);
		later(1100);
		note.editor.computeScroll();
		assertEquals(fit, note.editor.zoom, 0.01);

		// the bar's menu in page mode sets autoplay going every 3 seconds
		click(R.id.document_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// both modes show their box
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.findViewById(R.id.background).getHeight() > 0 && dialog.findViewById(R.id.dialog_layout).getHeight() > 0);
		SeekBar delay = (SeekBar) dialog.findViewById(R.id.divider);
		delay.setProgress(1);
		shadowOf(delay).getOnSeekBarChangeListener().onStopTrackingTouch(delay);
		dialog.findViewById(R.id.background).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(AppSettings.get(note).autoPlayPaused);
		assertEquals(1, AppSettings.get(note).autoPlayIndex);

		// a tapped thumbnail opens its page; autoplay turns to the next and, after the last,
		// leaves page mode with the zoom back at 1
		thumbs.getChildAt(0).performClick();
		assertEquals(0, bar.selectedIndex);
		later(3000);
		assertEquals(1, bar.selectedIndex);
		assertEquals(6, note.editMode);
		later(3000);
		assertEquals(0, note.editMode);
		assertEquals(1, note.editor.zoom, 0);
	}

	@Test
	public void inTheViewerSwipesUpAtTheBottomTurnThroughThePages() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			FiiNoteViewer viewer = openTwoPagesInTheViewer();
			PageBar bar = viewer.editor.pageBar;
			assertEquals(-1, bar.selectedIndex);
			// a swipe up at the bottom of the whole page opens its first page, zoomed to it
			swipeUp(viewer);
			assertEquals(0, bar.selectedIndex);
			assertNotEquals(bar.getFitZoom(), viewer.editor.zoom, 0.01);
			// there a swipe up first scrolls to the page's bottom, the next opens the second page
			swipeUp(viewer);
			swipeUp(viewer);
			assertEquals(1, bar.selectedIndex);
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	@Test
	public void inTheViewerSwipesSidewaysTurnThePages() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			FiiNoteViewer viewer = openTwoPagesInTheViewer();
			PageBar bar = viewer.editor.pageBar;
			swipeUp(viewer);
			assertEquals(0, bar.selectedIndex);
			// a swipe to the left on the first page opens the second, one to the right the first again
			swipeSideways(viewer, -240);
			assertEquals(1, bar.selectedIndex);
			swipeSideways(viewer, 240);
			assertEquals(0, bar.selectedIndex);
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	/** A note of two pages, as the page bar's add button makes them, opened from its history in the viewer (whole page fitted). */
	private FiiNoteViewer openTwoPagesInTheViewer() throws Exception {
		note.editor.append("First part\nSecond part");
		NoteDocument.applyDisplayMode(note, 1);
		note.showPageMenu(note.topMenu.titleView);
		tap(R.id.pageText);
		tap(R.id.pageAddButton);
		tap(R.id.pageAddButton);
		note.saveNote();
		NoteDocument doc = AppSettings.currentNote;
		File snapshot = new File(StoragePaths.getTempDir() + "histories/" + doc.pageName, "1000.note");
		snapshot.getParentFile().mkdirs();
		Files.copy(new File(doc.getNoteFilePath()).toPath(), snapshot.toPath());
		HistoryFiles.openNote(note, doc, snapshot);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FiiNoteViewer viewer = Robolectric.buildActivity(FiiNoteViewer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, viewer.editMode);
		return viewer;
	}

	/** A finger moved 80 pixels up on the viewer's page; then any zoom it starts runs to its end. */
	private void swipeUp(FiiNoteViewer viewer) {
		long t = SystemClock.uptimeMillis();
		viewer.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
		for (int i = 1; i <= 4; i++)
			viewer.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 150, 300 - 20 * i, 0));
		viewer.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 220, 0));
		later(1100);
		viewer.editor.computeScroll();
	}

	/** A finger moved dx pixels sideways across the viewer's page; then the page it opens is zoomed to. */
	private void swipeSideways(FiiNoteViewer viewer, int dx) {
		long t = SystemClock.uptimeMillis();
		viewer.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		for (int i = 1; i <= 4; i++)
			viewer.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 160 + dx * i / 4, 300, 0));
		viewer.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 300, 0));
		later(1100);
		viewer.editor.computeScroll();
	}

	@Test
	public void theSelectionBarMenusFirstRowSetsAReminderForTheNote() throws Exception {
		// the menu of the selection bar's menu button; its first row tells the note's reminder
		note.editor.selectionToolbar.showPasteMenu();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(menu.getAdapter().getItem(0).toString().endsWith(note.getString(R.string.no_reminder)));
		menu.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// the reminder panel: an hour from now, saved
		TimePicker time = (TimePicker) note.findViewById(R.id.always);
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
		time.setCurrentHour(hour);
		note.findViewById(R.id.all_outwardLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmData reminder = AlarmStore.getInstance().getCurrent();
		assertEquals(note.getCurrentNote().fileName, reminder.filePath);
		assertEquals(hour, reminder.hour);
		note.editor.selectionToolbar.showPasteMenu();
		assertFalse(menu.getAdapter().getItem(0).toString().endsWith(note.getString(R.string.no_reminder)));
	}
}
