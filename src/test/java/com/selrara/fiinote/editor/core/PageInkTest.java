package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.R;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.ImageSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Touch on the page of a note opened in FiiNote: handwriting written on the page itself becomes
 * glyphs in the text (or runs a gesture), the toolbar's eraser rubs strokes out, a double tap in
 * view mode opens page mode, and text typed into a list note is saved with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageInkTest {
	private Application app;
	private FiiNote note;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN).setClassName(app, FiiNote.class.getName())).setup().get();
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			idle();
			Thread.sleep(10);
		}
		// no gesture of an earlier test stays in the library
		AppSettings.reloadGestureLibrary();
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down at the first point, through the others, up at the last; then time passes. */
	private void drag(float... xy) {
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aStrokeHandwrittenOnThePageBecomesAGlyphInTheText() {
		note.setMode(2, true);
		drag(100, 150, 110, 170, 120, 190, 130, 210, 140, 230);
		Spanned text = note.editor.getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals("\ufffc", text.toString());

		// a tap of the pen draws nothing: it puts the cursor before the glyph
		assertEquals(1, note.editor.getSelectionStart());
		drag(20, 60);
		assertEquals("\ufffc", note.editor.getText().toString());
		assertEquals(0, note.editor.getSelectionStart());

		// strokes that match a gesture of the library run its action instead
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i <= 10; i++)
			points.add(new GesturePoint(200, 300 + 15 * i, i));
		for (int i = 1; i <= 10; i++)
			points.add(new GesturePoint(200 + 15 * i, 450, 10 + i));
		Gesture l = new Gesture();
		l.addStroke(new GestureStroke(points));
		AppSettings.getGestureLibrary().addGesture("9:Hello", l);
		try {
			drag(200, 300, 200, 350, 200, 400, 200, 450, 250, 450, 300, 450, 350, 450);
		} finally {
			AppSettings.getGestureLibrary().removeEntry("9:Hello");
		}
		assertEquals("Hello\ufffc", note.editor.getText().toString());
	}

	@Test
	public void inTheSplitModeTheWritingOfBothHalvesGoesInTogether() {
		// write mode 2: the page is split down the middle, and writing goes on across the line
		AppSettings.getSettings(app).writeMode = 2;
		note.setMode(2, true);
		int half = note.getViewWidth() / 2;
		long t = SystemClock.uptimeMillis();
		float[][] strokes = { { half - 150, 150, half - 120, 220 }, { half + 60, 150, half + 90, 220 } };
		for (float[] s : strokes) {
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
			for (int i = 1; i <= 5; i++)
				note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, s[0] + (s[2] - s[0]) * i / 5, s[1] + (s[3] - s[1]) * i / 5, 0));
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, s[2], s[3], 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			t += 200;
		}
		assertEquals("", note.editor.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("\ufffc\ufffc", note.editor.getText().toString());
	}

	/** The page's strokes drawn on white, as the page view draws them, with at in the middle. */
	private static int pixel(FiiNote note, RectF at) {
		Bitmap page = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(page);
		canvas.translate(100 - at.centerX(), 100 - at.centerY());
		AppSettings.currentNote.body.drawVisible(note, ColorRegistry.ColorPickerBinder, canvas, new Path(), 1, false);
		return page.getPixel(100, 100);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theToolbarsEraserRubsOutAStrokeAndUndoBringsItBack() {
		note.applyTool();
		drag(40, 220, 70, 220, 100, 220, 130, 220, 160, 220);
		CurveShape stroke = (CurveShape) AppSettings.currentNote.layer.tail;
		RectF at = new RectF(stroke.bounds);
		int ink = pixel(note, at);
		assertNotEquals(Color.WHITE, ink);

		// the eraser icon, then a stroke across the ink
		MenuScrollView toolbar = note.topMenu.scrollView;
		toolbar.loadingIcon.performClick();
		drag(100, 160, 100, 190, 100, 220, 100, 250, 100, 280);
		assertEquals(2, AppSettings.currentNote.layer.size);
		assertEquals(20, ((DrawElement) AppSettings.currentNote.layer.tail).type);
		assertNotEquals(ink, pixel(note, at));

		toolbar.undoIcon.performClick();
		assertEquals(1, AppSettings.currentNote.layer.size);
		assertEquals(ink, pixel(note, at));
	}

	@Test
	public void theEraserIconTappedAgainOffersItsSizesWithTheCurrentOneMarked() {
		note.applyTool();
		MenuScrollView toolbar = note.topMenu.scrollView;
		toolbar.loadingIcon.performClick();
		toolbar.loadingIcon.performClick();
		View sizes = shadowOf(app).getLatestPopupWindow().getContentView();
		assertTrue(sizes.findViewById(R.id.x20).isSelected());
		assertFalse(sizes.findViewById(R.id.x5).isSelected());

		sizes.findViewById(R.id.x5).performClick();
		assertEquals(5f, ColorRegistry.ColorPickerBinder.current.getValue(), 0f);
		toolbar.loadingIcon.performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.x5).isSelected());
	}

	@Test
	public void aDoubleTapInViewModeOpensPageMode() {
		// a plain page, as the left menu's paper spinner's first item makes it (ruled pages go
		// to the line selector in view mode)
		NoteDocument.applyAlignment(note, 1);
		note.setMode(0, true);
		idle();
		assertEquals(0, note.editMode);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 150, 200, 0));
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 40, MotionEvent.ACTION_UP, 150, 200, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		idle();
		assertEquals(6, note.editMode);
	}

	@Test
	public void textTypedIntoAListNoteIsSavedWithIt() throws Exception {
		note.editor.append("milk");
		note.finishEdit(true);
		String name = AppSettings.currentNote.pageName;
		// the settings panel's third start choice makes the note a list (see MoreDialogsTest)
		note.dataCache.showPanel(R.layout.editor_settings_panel, true, true, LeftMenuPanel3.firstHandler);
		new LeftMenuPanel4(note);
		((Spinner) note.findViewById(R.id.start_spinner)).setSelection(2);
		idle();
		AlertDialog newline = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) newline.findViewById(R.id.input_field)).setText(";");
		newline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && AppSettings.currentNote.pendingText == null; i++) {
			idle();
			Thread.sleep(10);
		}

		// typed at the end of the list, then typing ends with a save
		note.setMode(1, true);
		note.editor.setSelection(note.editor.length());
		note.editor.getText().insert(note.editor.length(), "\neggs");
		note.finishEdit(true);
		// the page still shows the list, which the line tools go on editing
		assertSame(note.editor.getText(), AppSettings.currentNote.pendingText);
		NoteDocument saved = NoteDocument.loadFromInfo(NoteStorage.getNotesStore().find(name), -1, false, false);
		assertEquals("milk;\neggs", saved.text.toString());
	}
}
