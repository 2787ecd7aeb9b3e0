package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Drawing elements on a note opened in FiiNote: strokes drawn with the pen are selected by a tap
 * or a lasso in selection mode, then moved, scaled, rotated, recoloured, mirrored, copied,
 * shared, saved, reordered and grouped through the editor's own touch, toolbar and menu
 * handlers; undo puts them back. Space and the picture put into the text have no menu that calls
 * them, so those go through SelectionHandler's own members on a selection made by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionJobsTest {

	private Application app;
	private FiiNote note;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(null);
		note.newNote();
		waitLoaded(note.getCurrentNote().fileName);
	}

	@After
	public void tearDown() {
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

	/** A finger down at the first point, moving through the others and up at the last. */
	private void drag(float... xy) {
		drag(false, xy);
	}

	/** With frames, the page is drawn after each move, as the screen is while the finger moves. */
	private void drag(boolean frames, float... xy) {
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
			if (frames)
				frame();
		}
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a stroke with the pen, as the loading icon's pen mode takes the finger, and returns it. */
	private CurveShape stroke(float... xy) {
		if (note.editMode != 3)
			note.applyTool();
		drag(xy);
		return (CurveShape) AppSettings.currentNote.layer.tail;
	}

	private MenuScrollView toolbar() {
		return note.topMenu.scrollView;
	}

	/** A frame of the page in selection mode, as Editor.onDraw draws it there. */
	private void frame() {
		Bitmap bitmap = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		note.editor.selectionHandler.draw(canvas, (int) (note.editor.getScrollX() * note.editor.zoom),
				(int) (note.editor.getScrollY() * note.editor.zoom), 14.0F * AppSettings.density, 0.0F);
	}

	private void selectAll() {
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks item of the popup list the last click opened. */
	private void pick(int item) {
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The label of item in the popup list the last click opened. */
	private String label(int item) {
		return ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).getAdapter().getItem(item).toString();
	}

	/** Picks item of the copy icon's edit menu, which the icon opens in selection mode. */
	private void edit(int item) {
		toolbar().copyIcon.performClick();
		pick(item);
	}

	/** Idles the main looper until done says the background task has handed on. */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aTappedStrokeIsDraggedAndUndoPutsItBackALassoSelectsBoth() {
		CurveShape a = stroke(60, 60, 100, 80, 140, 100);
		CurveShape b = stroke(60, 250, 130, 260, 200, 270);
		assertEquals(2, AppSettings.currentNote.layer.size);
		// the pen's colour and width, its points, path and bounds
		assertTrue(Color.alpha(a.color) > 0 && a.strokeWidth > 0);
		assertTrue(a.pointCount > 0 && a.bounds.width() > 0 && !a.path.isEmpty());

		// Ctrl+A in pen mode selects every stroke in selection mode; a tap on empty space clears
		// the selection, and a tap on a stroke selects it alone
		selectAll();
		assertEquals(4, note.editMode);
		assertTrue(a.visible && b.visible);
		drag(250, 180);
		assertEquals(4, note.editMode);
		assertFalse(a.visible || b.visible);
		drag(100, 80);
		assertTrue(a.visible);
		assertFalse(b.visible);
		assertEquals(1, note.editor.selectionHandler.getSelectedCount());

		RectF before = new RectF(a.bounds);
		float unit = note.editor.zoom * AppSettings.currentNote.scaleFactor(note.viewWidth);
		drag(100, 80, 120, 100, 140, 120, 160, 140);
		assertEquals(before.left + 60 / unit, a.bounds.left, 0.01);
		assertEquals(before.top + 60 / unit, a.bounds.top, 0.01);

		toolbar().undoIcon.performClick();
		assertEquals(before, a.bounds);

		// a closed loop around both strokes adds them to the selection
		drag(true, 30, 30, 300, 30, 300, 320, 30, 320, 32, 34);
		assertTrue(a.visible && b.visible);
		assertEquals(2, note.editor.selectionHandler.getSelectedCount());
	}

	@Test
	public void aFingerHeldOnAStrokeWhereFingersScrollPicksItUpAndDragsIt() {
		CurveShape a = stroke(60, 60, 100, 80, 140, 100);
		CurveShape b = stroke(60, 250, 130, 260, 200, 270);
		toolbar().copyIcon.performClick();
		assertEquals(4, note.editMode);
		// with the pen alone selecting, a finger scrolls; held still on a stroke it takes it
		AppSettings.getSettings(note).stylusOnly = true;
		RectF before = new RectF(a.bounds);
		float unit = note.editor.zoom * AppSettings.currentNote.scaleFactor(note.viewWidth);
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 80, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertTrue(a.visible);
		assertFalse(b.visible);
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_MOVE, 130, 110, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 620, MotionEvent.ACTION_MOVE, 160, 140, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 640, MotionEvent.ACTION_UP, 160, 140, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before.left + 60 / unit, a.bounds.left, 0.01);
		assertEquals(before.top + 60 / unit, a.bounds.top, 0.01);
		toolbar().undoIcon.performClick();
		assertEquals(before, a.bounds);
	}

	/** The centre of the selection handle the last frame placed, in view pixels. */
	private int[] handle() throws Exception {
		int[] at = new int[2];
		String[] names = { "handleCenterX", "handleCenterY" };
		for (int i = 0; i < 2; i++) {
			java.lang.reflect.Field f = SelectionHandle.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			at[i] = f.getInt(note.editor.selectionHandle);
		}
		return at;
	}

	@Test
	public void theHandleScalesAndRotatesTheSelectionAndUndoPutsItBack() throws Exception {
		CurveShape a = stroke(110, 200, 150, 200, 190, 200);
		selectAll();
		frame();
		// the pivot is the centre of the selection on screen, the 14dp gutter across
		RectF bounds = note.editor.selectionHandler.selectionBounds;
		float cx = bounds.centerX(), cy = bounds.centerY();
		float scale = note.editor.zoom * AppSettings.currentNote.scaleFactor(note.viewWidth);
		float px = (cx + AppSettings.currentNote.computePadding() * AppSettings.density) * scale + 14 * AppSettings.density;
		float py = (cy - AppSettings.currentNote.getLoadedRatio()) * scale;
		float x0 = a.points[0] - cx, y0 = a.points[1] - cy;

		// half as far again from the pivot doubles the size
		int[] h = handle();
		drag(h[0], h[1], px + (h[0] - px) * 1.5F, py + (h[1] - py) * 1.5F);
		assertEquals(2 * x0, a.points[0] - cx, 0.5);
		assertEquals(2 * y0, a.points[1] - cy, 0.5);
		toolbar().undoIcon.performClick();
		assertEquals(x0, a.points[0] - cx, 0.01);

		// a quarter turn about the pivot turns the stroke upright
		frame();
		h = handle();
		drag(h[0], h[1], px - (h[1] - py), py + (h[0] - px));
		assertEquals(-y0, a.points[0] - cx, 0.5);
		assertEquals(x0, a.points[1] - cy, 0.5);
		assertTrue(a.bounds.height() > a.bounds.width());
		toolbar().undoIcon.performClick();
		assertEquals(x0, a.points[0] - cx, 0.01);
		assertEquals(y0, a.points[1] - cy, 0.01);
	}

	@Test
	public void toolbarRecoloursMirrorsCopiesPastesAndDeletesTheSelection() throws Exception {
		CurveShape a = stroke(110, 100, 150, 120, 190, 160);
		selectAll();
		int before = a.color;

		// the background icon's colour popup recolours the selection with the swatch picked
		toolbar().backgroundIcon.performClick();
		android.widget.PopupWindow colours = shadowOf(app).getLatestPopupWindow();
		android.view.ViewGroup row = (android.view.ViewGroup) colours.getContentView().findViewById(2131166071);
		row.getChildAt(2).performClick();
		colours.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		int picked = com.selrara.fiinote.storage.ThemePaints.resolveColor(note.getColorPalette().getColorAt(3));
		assertNotEquals(before, picked);
		assertEquals(picked, a.color);
		toolbar().undoIcon.performClick();
		assertEquals(before, a.color);

		// the list icon's first item mirrors it left to right about its centre
		float cx = a.bounds.centerX(), x0 = a.points[0], y0 = a.points[1];
		toolbar().listIcon.performClick();
		assertEquals("Flip horizontally", label(0));
		assertEquals("Flip vertically", label(1));
		pick(0);
		assertEquals(2 * cx - x0, a.points[0], 0.01);
		assertEquals(y0, a.points[1], 0.01);
		toolbar().undoIcon.performClick();
		assertEquals(x0, a.points[0], 0.01);

		// the find icon's copy menu copies it and pastes a selected copy beside it
		toolbar().findIcon.performClick();
		pick(0);
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		toolbar().findIcon.performClick();
		pick(2);
		assertEquals(2, AppSettings.currentNote.layer.size);
		CurveShape copy = (CurveShape) AppSettings.currentNote.layer.tail;
		assertNotSame(a, copy);
		assertEquals(a.pointCount, copy.pointCount);
		assertTrue(copy.visible);
		assertFalse(a.visible);
		toolbar().undoIcon.performClick();
		assertEquals(1, AppSettings.currentNote.layer.size);
		assertSame(a, AppSettings.currentNote.layer.head);
		assertFalse(a.visible);
		assertFalse(note.editor.selectionHandler.hasSelection());

		// and its delete item takes the selection off the page
		selectAll();
		toolbar().findIcon.performClick();
		pick(3);
		assertEquals(0, AppSettings.currentNote.layer.size);
		toolbar().undoIcon.performClick();
		assertSame(a, AppSettings.currentNote.layer.head);
	}

	@Test
	public void theCopyMenuSharesTheSelectionAsAPictureAndSavesItToPictures() throws Exception {
		stroke(110, 100, 150, 120, 190, 160);
		selectAll();
		toolbar().findIcon.performClick();
		pick(4);
		waitFor(() -> shadowOf(note).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File shared = new File(StoragePaths.getTempFile(), "share.jpg");
		assertTrue(shared.isFile());
		assertTrue(android.graphics.BitmapFactory.decodeFile(shared.getPath()).getWidth() > 0);

		// its save item puts the picture into Pictures and has the media scanner take it
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		toolbar().findIcon.performClick();
		pick(5);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String[] saved = pictures.list();
		assertEquals(1, saved.length);
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Uri.fromFile(new File(pictures, saved[0])), scan.getData());
		assertEquals(app.getString(2131296816), ShadowToast.getTextOfLatestToast());
	}

	/** The elements of the page in their order, bottom first. */
	private static String order(DrawElement... known) {
		StringBuilder s = new StringBuilder();
		for (DrawElement e = (DrawElement) AppSettings.currentNote.layer.head; e != null; e = (DrawElement) e.next)
			for (int i = 0; i < known.length; i++)
				if (known[i] == e)
					s.append((char) ('a' + i));
		return s.toString();
	}

	@Test
	public void theSelectionIsReorderedGroupedAndUngroupedAndSpaceIsInsertedAndRemoved() {
		// on a page with nothing drawn, the pen's copy icon goes to typing
		note.applyTool();
		toolbar().copyIcon.performClick();
		assertTrue(note.isTypingMode());
		CurveShape a = stroke(60, 60, 100, 80);
		CurveShape b = stroke(60, 160, 100, 180);
		CurveShape c = stroke(60, 260, 100, 280);
		// with strokes it turns to selection mode, where its edit menu selects all; then a tap on
		// b takes it out of the selection
		toolbar().copyIcon.performClick();
		assertEquals(4, note.editMode);
		edit(0);
		drag(80, 170);
		assertFalse(b.visible);
		SelectionHandler handler = note.editor.selectionHandler;
		assertEquals(2, handler.getSelectedCount());

		edit(2);
		assertEquals("bac", order(a, b, c));
		toolbar().undoIcon.performClick();
		assertEquals("abc", order(a, b, c));
		edit(3);
		assertEquals("acb", order(a, b, c));
		toolbar().undoIcon.performClick();
		assertEquals("abc", order(a, b, c));

		// a and c become one selected group in c's place; the group's bar opens a menu whose
		// Ungroup splits it again
		toolbar().copyIcon.performClick();
		assertEquals(app.getString(2131296682), label(4));
		// item 1 crops the selected picture or edits the page as a picture
		assertEquals("Edit image", label(1));
		pick(4);
		assertEquals(2, AppSettings.currentNote.layer.size);
		GroupElement group = (GroupElement) AppSettings.currentNote.layer.tail;
		assertEquals(java.util.Arrays.asList(a, c), new java.util.ArrayList<>(group.children));
		assertTrue(group.visible);
		assertEquals(1, handler.getSelectedCount());
		note.messageBar.okView.performClick();
		assertEquals(app.getString(2131296752), label(0));
		pick(0);
		assertEquals("bac", order(a, b, c));
		assertEquals(2, handler.getSelectedCount());
		toolbar().undoIcon.performClick();
		toolbar().undoIcon.performClick();
		assertEquals("abc", order(a, b, c));

		// space opened below b's top moves b and c down; closing it again halves the gap
		float top = b.bounds.top, gap = b.bounds.top - a.bounds.bottom;
		handler.insertVerticalSpace(b.bounds.top - 1);
		assertEquals(top + 180 * AppSettings.density, b.bounds.top, 0.01);
		toolbar().undoIcon.performClick();
		assertEquals(top, b.bounds.top, 0.01);
		handler.removeVerticalSpace(a.bounds.bottom + 1);
		assertEquals(a.bounds.bottom + 10 * AppSettings.density, b.bounds.top, 0.01);
		toolbar().undoIcon.performClick();
		assertEquals(gap, b.bounds.top - a.bounds.bottom, 0.01);
	}

	@Test
	public void theSelectionGoesIntoTheTextAsAPictureAndUndoTakesItBack() throws Exception {
		CurveShape a = stroke(60, 60, 100, 80, 140, 100);
		CurveShape b = stroke(60, 260, 100, 280);
		selectAll();
		drag(80, 270);
		note.editor.selectionHandler.copyAsGroup();
		waitFor(() -> AppSettings.currentNote.layer.size == 1);
		assertSame(b, AppSettings.currentNote.layer.head);
		Spanned text = note.editor.getText();
		AttachmentSpan[] spans = text.getSpans(0, text.length(), AttachmentSpan.class);
		assertEquals(1, spans.length);
		assertEquals(a.pointCount, ((CurveShape) spans[0].content).pointCount);
		String[] files = new File(AppSettings.currentNote.getAttachDir()).list();
		assertEquals(1, files.length);
		assertTrue(files[0].endsWith(".png"));

		toolbar().undoIcon.performClick();
		assertEquals(0, text.getSpans(0, text.length(), AttachmentSpan.class).length);
		toolbar().undoIcon.performClick();
		assertEquals("ab", order(a, b));
	}

	@Test
	public void aTappedStrokesBarOpensTheFillColoursWhoseSwatchTintsIt() {
		CurveShape a = stroke(60, 60, 100, 80, 140, 100);
		CurveShape b = stroke(60, 250, 130, 260, 200, 270);
		toolbar().copyIcon.performClick();
		drag(100, 80);
		assertTrue(a.visible && !b.visible);
		// the bar of a tapped stroke opens the colour panel at its fill; a swatch picked there
		// fills it half see-through once the panel closes
		note.messageBar.okView.performClick();
		android.view.ViewGroup swatches = (android.view.ViewGroup) note.dataCache.findViewById(androidx.fragment.R.id.start);
		swatches.getChildAt(2).performClick();
		note.dataCache.closePanel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(128, a.extraStyle >>> 24);
		assertEquals(a.extraStyle | 0xFF000000, a.color);
		assertEquals(0, b.extraStyle);
		toolbar().undoIcon.performClick();
		assertEquals(0, a.extraStyle);
	}

	@Test
	public void aGroupOfMoreThanAHundredStrokesGetsAPictureOfItself() throws Exception {
		for (int i = 0; i < 101; i++)
			stroke(30 + (i % 10) * 25, 30 + (i / 10) * 30, 40 + (i % 10) * 25, 40 + (i / 10) * 30);
		selectAll();
		edit(4);
		GroupElement group = (GroupElement) AppSettings.currentNote.layer.head;
		assertEquals(1, AppSettings.currentNote.layer.size);
		assertEquals(101, group.children.size());
		waitFor(() -> group.imagePath != null);
		File picture = new File(AppSettings.currentNote.getAttachDir(), group.imagePath);
		assertTrue(android.graphics.BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
	}
}
