/*
 * Launches FiiNote the way the launcher does, makes a fresh note, and drives the editor through
 * real key, touch and activity-result events: formatting that survives a restart, checklist taps,
 * the bottom toolbar, the insert panel, a cropped gallery picture, Ctrl shortcuts, the paper drawn
 * under the pen, and pinch zoom. Notes are loaded off the main thread, so each step idles the main
 * looper and `waitLoaded` polls until the expected note is shown. The current note, current folder
 * and storage are static in `AppSettings` and `NoteStorage`. The tear-down and the restart test
 * clear them, so each launch loads from storage instead of finding a note left over from before.
 */
package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The editor's jobs on a note opened in FiiNote as the launcher starts it: formatting saved and
 * read back, ticking a checklist box by a tap, a picture from the gallery inserted into the note,
 * and the Ctrl shortcuts FiiNoteTest does not take.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

	/**
	 * Set again in each `setUp`, so no test sees another test's application.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Put back to -1 before every test, so a value left in this static field by an earlier
		// test does not carry into this launch.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// `waitLoaded` treats a non-null `currentNote` as part of "loaded", so a stale value here
		// would let the next launch's wait return too early.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private ActivityController<FiiNote> start() throws Exception {
		// A `MAIN`/`LAUNCHER` intent limited to this package, resolved below to the activity the
		// launcher would open.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		// `get(0)` takes the first launcher activity found; with none, the test stops here with an
		// exception.
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		// `setup()` runs create, start and resume before the loader's note is awaited.
		ActivityController<FiiNote> controller = Robolectric.buildActivity(FiiNote.class, intent).setup();
		waitLoaded(controller.get(), null);
		return controller;
	}

	/** Idles the main looper until the loader thread has shown a note other than previous. */
	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		// At most 200 rounds of a 10 ms sleep, about two seconds. If no note shows by then it
		// returns quietly, and the caller's assertions report the failure.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// With `previous` null, `equals` is false for any name, so any loaded note ends the
			// wait; with a name, only a different file does.
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note) throws InterruptedException {
		// The current name is read only when a note is loaded, so the wait below can tell the new
		// note from the old one.
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		return note.getCurrentNote().fileName;
	}

	private static KeyEvent ctrl(int keyCode) {
		// Down and event times of 0 and a repeat of 0; only `META_CTRL_ON` makes the editor read
		// the key as a Ctrl shortcut.
		return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON);
	}

	@Test
	public void boldAndHighlightOnAWordAreSavedAndReadBack() throws Exception {
		ActivityController<FiiNote> controller = start();
		FiiNote note = controller.get();
		String name = newNote(note);
		note.editor.append("buy fresh milk");
		// In "buy fresh milk", offsets 4 to 9 cover exactly "fresh"; the space at 9 is excluded.
		note.editor.setSelection(4, 9);
		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_B));
		// as the colour bar gives a highlight to the selection
		note.editor.categoryController.applyStyle((FiiSpannableStringBuilder) note.editor.getText(), 4, 9, 0xffffff00, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The full exit lifecycle; the checks after the restart expect the note's text and spans
		// to be in storage by now.
		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		// The same clearing as `tearDown`, so the second launch reads the note back from storage
		// rather than from memory.
		NoteStorage.resetStorage(false);

		FiiNote again = start().get();
		// The relaunch is expected to reopen the note written last, not make a new one.
		assertEquals(name, again.getCurrentNote().fileName);
		Spanned text = again.editor.getText();
		assertEquals("buy fresh milk", text.toString());
		BoldStyleSpan[] bold = text.getSpans(0, text.length(), BoldStyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(4, text.getSpanStart(bold[0]));
		assertEquals(9, text.getSpanEnd(bold[0]));
		HighlightSpan[] highlight = text.getSpans(0, text.length(), HighlightSpan.class);
		assertEquals(1, highlight.length);
		assertEquals(4, text.getSpanStart(highlight[0]));
		assertEquals(9, text.getSpanEnd(highlight[0]));
	}

	@Test
	public void aTapOnAChecklistBoxTicksItAndStrikesItsLine() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		// as the toolbar's checklist button puts a box at the cursor
		note.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new CheckBoxSpan(0, null)), false, true);
		note.editor.append(" buy milk\nbread");
		shadowOf(Looper.getMainLooper()).idle();
		Spanned text = note.editor.getText();
		CheckBoxSpan box = text.getSpans(0, 1, CheckBoxSpan.class)[0];
		assertFalse(box.isChecked());

		tap(note.editor, 0);
		assertTrue(box.isChecked());
		FiiStrikethroughSpan[] struck = text.getSpans(0, text.length(), FiiStrikethroughSpan.class);
		assertEquals(1, struck.length);
		// The strike covers offsets 1 to 10, the rest of the box's line up to the newline, so the
		// box and the "bread" line stay unstruck.
		assertEquals(1, text.getSpanStart(struck[0]));
		assertEquals(10, text.getSpanEnd(struck[0]));

		// A second tap on the same box must undo both the tick and the strike.
		tap(note.editor, 0);
		assertFalse(box.isChecked());
		assertEquals(0, text.getSpans(0, text.length(), FiiStrikethroughSpan.class).length);
	}

	/** A finger down and up on the character at offset, in the editor's view coordinates. */
	private static void tap(Editor editor, int offset) {
		Layout layout = editor.getLayout();
		int line = layout.getLineForOffset(offset);
		// Halfway between this character's edge and the next one's, so the tap lands in the middle
		// of the glyph.
		float lx = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
		float ly = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		// Layout coordinates are turned into view coordinates: scroll is taken off, the editor's
		// zoom is applied, then padding is added. For example, with zoom 1, no scroll, padding 10
		// and a glyph from 0 to 12, x is 6 + 10 = 16.
		float x = (lx - editor.getScrollX()) * editor.zoom + editor.getTotalPaddingLeft();
		float y = (ly - editor.getScrollY()) * editor.zoom + editor.getTotalPaddingTop();
		tapAt(editor, x, y);
	}

	/** A finger down and up at x, y in view. */
	private static void tapAt(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		// The up comes 50 ms after the down at the same point, so the pair is a tap and not a
		// drag.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(up);
		// Work the view posts from the touch runs before the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theBottomToolbarOnThePagesFootUndoesAndTurnsToThePen() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		note.editor.append("Hello");
		// Starts a separate undo step, so one Undo removes only " world" and leaves "Hello".
		note.undo.beginChange();
		note.editor.append(" world");
		shadowOf(Looper.getMainLooper()).idle();
		// the toolbar draws behind the licence check: drawn here, its strip is the page's foot,
		// where eight items share the width: Undo first, Draw third
		Canvas canvas = new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888));
		assertTrue(note.editor.editorToolbar.draw2(canvas));
		// With a width of 320, cells are 40 wide. Undo's centre is at 20 and Draw's, the third
		// cell, at 2.5 × 40 = 100; y is 18 dp above the foot of the page.
		float cell = note.editor.getWidth() / 8f, y = note.editor.getHeight() - 18 * AppSettings.density;
		tapAt(note.editor, cell / 2, y);
		assertEquals("Hello", note.editor.getText().toString());
		note.editor.editorToolbar.draw2(canvas);
		tapAt(note.editor, cell * 2.5f, y);
		assertEquals(2, note.editMode);
	}

	/** The frames of a panel sliding in or out. */
	private static void frames(FiiNote note) {
		// Thirty steps of 20 ms give the slide 600 ms of looper time.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Called by hand on each step, because no draw pass runs here to call it.
			note.dataCache.computeScroll();
		}
	}

	@Test
	public void afterTheInsertPanelsCheckListRowOnTwoLinesFingerTapsTickBothBoxes() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		note.editor.append("milk\nbread");
		for (String line : new String[] {"milk", "bread"}) {
			// Puts the caret at the start of each line in turn: offset 0 for "milk" and 5 for
			// "bread".
			note.editor.setSelection(note.editor.getText().toString().indexOf(line));
			// the panel as the toolbar's Insert item opens it
			note.dataCache.showPanel(R.layout.itemtype, true, true, null);
			new LeftMenu(note);
			frames(note);
			note.findViewById(R.id.list_dropdown).performClick();
			frames(note);
		}
		Spanned text = note.editor.getText();
		CheckBoxSpan[] boxes = text.getSpans(0, text.length(), CheckBoxSpan.class);
		// One box per line is expected, each made by its own pass through the panel.
		assertEquals(2, boxes.length);
		// a finger's taps come through the window, where the closed panel lies aside
		int[] at = new int[2];
		note.editor.getLocationInWindow(at);
		for (CheckBoxSpan box : boxes) {
			int line = note.editor.getLayout().getLineForOffset(text.getSpanStart(box));
			// Window coordinates: the editor's position in the window, plus the text padding and 2
			// px to reach the line's start, and 4 px above the baseline to land inside the box
			// glyph.
			tapAt(note.getWindow().getDecorView(), at[0] + note.editor.getTotalPaddingLeft() + 2, at[1] + note.editor.getLayout().getLineBaseline(line) - 4);
			assertTrue(box.isChecked());
		}
	}

	@Test
	public void aPictureFromTheGalleryGoesIntoTheNoteAndItsAttachDir() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		// A 64×48 blue PNG in external storage stands in for the picture the gallery returns.
		File picture = new File(Environment.getExternalStorageDirectory(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// the gallery (insertPhoto(12, ...)) answers with the picture's uri
		note.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		// The picked picture must first go to the cropper, started for a result.
		ShadowActivity.IntentForResult crop = shadowOf(note).getNextStartedActivityForResult();
		assertNotNull(crop);
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		findButton(cropper.getWindow().getDecorView(), "Crop").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The cropper's own result goes back with the request code the note used to start it.
		note.onActivityResult(crop.requestCode, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		MediaElement image = null;
		// Up to 300 rounds of idling and a 10 ms sleep while the inserted image is awaited. Each
		// round walks the body's linked list from `head` through `next`, and the last
		// `MediaElement` met is kept.
		for (int i = 0; i < 300 && image == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (DrawElement e = (DrawElement) AppSettings.currentNote.body.head; e != null; e = (DrawElement) e.next)
				if (e instanceof MediaElement)
					image = (MediaElement) e;
			Thread.sleep(10);
		}
		assertNotNull(image);
		// The element's path is resolved against the note's attach directory; the assertion's
		// message shows the path it checked.
		File attached = new File(AppSettings.currentNote.getAttachDir(), MediaElement.extractPath(image.path2));
		assertTrue(attached.getPath(), attached.isFile());
	}

	private static Button findButton(View view, String label) {
		// `contentEquals` compares the label with the button's `CharSequence` text, spans or not.
		if (view instanceof Button && label.contentEquals(((Button) view).getText()))
			return (Button) view;
		// Depth-first in child order: the first matching button is returned, and null when the
		// tree has none.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void ctrlASelectsAllCtrlXCutsCtrlVPastesAndCtrlNOpensANewNote() throws Exception {
		FiiNote note = start().get();
		String first = newNote(note);
		note.editor.append("one two");
		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_A));
		// "one two" has seven characters, so select-all spans 0 to 7.
		assertEquals(0, note.editor.getSelectionStart());
		assertEquals(7, note.editor.getSelectionEnd());

		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_X));
		// The looper is idled after cut and after paste, so any work they post finishes before the
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", note.editor.getText().toString());
		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_V));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one two", note.editor.getText().toString());

		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_N));
		// Passing the first note's name makes the wait hold until a different file is shown.
		waitLoaded(note, first);
		assertFalse(first.equals(note.getCurrentNote().fileName));
		assertEquals("", note.editor.getText().toString());
	}

	/** The page as a pen put down in writing mode renders it under the ink (the layer cache). */
	private static Bitmap pageUnderThePen(FiiNote note) {
		// Switches to writing mode; `pageUnderThePen` switches back to mode 0 before returning, so
		// the helper leaves the mode as it found it between calls.
		note.setMode(2, true);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 300, 0));
		// Copied at once, while the finger is down, so later redraws of the cache do not change
		// the returned page.
		Bitmap page = note.editor.layerCache.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		// A cancel rather than an up aborts the touch that was only needed to fill the cache.
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 150, 300, 0));
		note.setMode(0, true);
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** Picks the paper kind at position in the layout panel's paper list, as the settings menu opens it. */
	private static void paper(FiiNote note, int position, boolean toggleLineNumbers) {
		note.dataCache.showPanel(R.layout.editor_settings_panel, true, true, LeftMenuPanel3.firstHandler);
		new LeftMenuPanel4(note);
		if (toggleLineNumbers)
			note.findViewById(R.id.lock_toggle).performClick();
		Spinner kinds = note.findViewById(R.id.mode_spinner);
		// The paper list must hold four kinds; the test picks positions 0, 2 and 3.
		assertEquals(4, kinds.getCount());
		kinds.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		note.dataCache.closePanel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many dark lines cross the row y from x0 to x1 (or the column x, with vertical). */
	private static int lines(Bitmap page, int fixed, int from, int to, boolean vertical) {
		// Counts light-to-dark edges, and a run that is dark from the start counts too. Along
		// pixels light, dark, dark, light, dark the count is 2.
		int count = 0;
		boolean dark = false;
		for (int i = from; i < to; i++) {
			int c = vertical ? page.getPixel(fixed, i) : page.getPixel(i, fixed);
			// Dark means alpha above 100 and red below 128; transparent or light pixels count as
			// gaps.
			boolean now = Color.alpha(c) > 100 && Color.red(c) < 128;
			if (now && !dark)
				count++;
			dark = now;
		}
		return count;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePaperPickedInTheLayoutPanelIsDrawnUnderTheTopOfTheTextWithLineNumbers() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		note.editor.append("one\ntwo\nthree");
		// `x0` is 2 px inside the text area and `x1` is 20 px short of the right edge; `row` is
		// one line's height.
		int x0 = note.editor.getTotalPaddingLeft() + 2, x1 = note.editor.getWidth() - 20, row = note.editor.getLineHeight();
		// One row below the third line's bottom in view coordinates. For example, a bottom of 60
		// with no scroll and a row of 20 gives 80.
		int below = note.editor.getLayout().getLineBottom(2) - note.editor.getScrollY() + row;

		// plain paper: nothing but the text, which starts at the top of the page
		paper(note, 0, false);
		Bitmap page = pageUnderThePen(note);
		assertTrue(lines(page, x0 + 10, 0, below, true) > 0);
		assertEquals(0, lines(page, x0 + 10, below, below + 4 * row, true));
		// At x = 2, in the gutter, plain paper leaves the pixel fully transparent one row under
		// the text.
		assertEquals(0, Color.alpha(page.getPixel(2, below + row)));

		// grid paper with line numbers: columns across the page, the numbers' band in the gutter
		paper(note, 2, true);
		page = pageUnderThePen(note);
		// A row a third of the way into a line, below the text, must cross more than five dark
		// columns.
		assertTrue(lines(page, below + row / 3, x0, x1, false) > 5);
		assertTrue(Color.alpha(page.getPixel(2, below + row)) > 0);

		// three lines a row and no columns
		paper(note, 3, false);
		page = pageUnderThePen(note);
		assertEquals(0, lines(page, below + row / 3, x0 + 2, x1, false));
		// Two rows of ruled paper must show six dark lines, three per row; the line before it
		// shows no columns.
		assertEquals(6, lines(page, x0 + 10, below, below + 2 * row, true));
	}

	@Test
	public void twoFingersSpreadOnThePageZoomIn() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		note.editor.append("zoom me");
		// Zoom starts at exactly 1, checked with no tolerance.
		assertEquals(1, note.editor.zoom, 0);
		note.finishEdit(true); // reading mode, where one finger scrolls and turns notes
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// Pointer properties default to id 0, so only the second finger needs its id set.
		ids[1].id = 1;
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		for (int i = 0; i <= 5; i++) {
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = 150 - 2 * i;
			at[1].x = 170 + 2 * i;
			at[0].y = at[1].y = 200;
			// The first frame adds finger 1 with its index shifted into the action bits; the later
			// frames are moves of both fingers.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// At step i the fingers are at 150 − 2i and 170 + 2i, so their gap goes from 20 at i =
			// 0 to 40 at i = 5, and the expected zoom is 40 / 20 = 2.
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// the fingers went from 20 to 40 pixels apart
		assertEquals(2, note.editor.zoom, 0.01);
	}
}
