package com.selrara.fiinote.editor.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.stubserver.StubServer;
import com.selrara.fiinote.text.ImageSpan;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Handwriting on the writing pad of a note opened in FiiNote: the ink goes into the note as
 * glyphs, and the selection menu's recognize item sends it to the recognizer (the stub server's
 * stand-in) and, after the preview, puts the text in place of the glyphs.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		// the writing pad, not the page, takes the handwriting (settings, input mode 4)
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("inputMode", 4).commit();
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		for (int i = 0; i < 200 && note.getCurrentNote() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return note;
	}

	@Test
	public void inkOnThePadBecomesGlyphsThatAreRecognizedIntoTextAndUndoBringsThemBack() throws Exception {
		FiiNote note = start();
		// the title bar's pen entry opens the pad; a stroke on it, then the pad's OK
		note.topMenu.onMenuAction(1);
		shadowOf(Looper.getMainLooper()).idle();
		WriteController pad = note.editor.writeController;
		long t = SystemClock.uptimeMillis();
		float x = pad.writePad.getWidth() * 0.2f, y = pad.writePad.getHeight() * 0.3f;
		pad.writePad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			pad.writePad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 3, y + i * 8, 0));
		pad.writePad.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 30, y + 80, 0));
		// the toolbar lays its buttons out as it draws; OK is the last one
		pad.toolbar.draw(new Canvas(Bitmap.createBitmap(pad.toolbar.getWidth(), pad.toolbar.getHeight(), Bitmap.Config.ARGB_8888)));
		float ox = pad.toolbar.getWidth() - 2, oy = pad.toolbar.getHeight() / 2f;
		pad.toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, ox, oy, 0));
		pad.toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, ox, oy, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Spanned text = note.editor.getText();
		int glyphs = text.getSpans(0, text.length(), ImageSpan.class).length;
		assertEquals(1, glyphs);
		String written = text.toString();

		// the glyphs selected (as the selection handles leave them): the selection bar's menu,
		// then its recognize item
		note.editor.setSelection(0, text.length());
		note.editor.textSelectionController.showContextMenu(note.editor, note.editor, true, 0, text.length());
		note.selectionBar.okView.performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(menu).performItemClick(2);

		// the preview of the recognized text; its OK puts the text in
		AlertDialog preview = null;
		for (int i = 0; i < 500 && preview == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog))
				preview = (AlertDialog) d;
			Thread.sleep(10);
		}
		assertNotNull(preview);
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StubServer.PLACEHOLDER, note.editor.getText().toString());
		assertEquals(0, note.editor.getText().getSpans(0, note.editor.length(), ImageSpan.class).length);

		// one undo (Ctrl+Z) brings the ink back
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(written, note.editor.getText().toString());
		assertEquals(glyphs, note.editor.getText().getSpans(0, note.editor.length(), ImageSpan.class).length);
	}

	private static void press(View button) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thePadsSideButtonsOpenTheInsertPanelAddALineASpaceCloseThePadAndSwitchToTheKeyboard() throws Exception {
		FiiNote note = start();
		note.topMenu.onMenuAction(1);
		shadowOf(Looper.getMainLooper()).idle();
		WriteController pad = note.editor.writeController;
		assertTrue(pad.isShowing());
		// the menu button opens the insert panel, bound to its jobs
		note.findViewById(R.id.editor_mod_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.findViewById(R.id.list_dropdown).hasOnClickListeners());
		note.dataCache.showPanel(0, false, false, null);
		// the new-line button puts a line break at the cursor, the redo button (nothing selected) a space
		int before = note.editor.length();
		press(note.findViewById(R.id.editor_add_line));
		press(note.findViewById(R.id.editor_mod_redo));
		assertEquals("\n ", note.editor.getText().toString().substring(before));
		// the arrow closes the pad
		note.findViewById(R.id.editor_arrow_btn).performClick();
		assertFalse(pad.isShowing());
		// the keyboard button, with the pad open again, leaves it for the keyboard (mode 1)
		note.topMenu.onMenuAction(1);
		shadowOf(Looper.getMainLooper()).idle();
		press(note.findViewById(R.id.editor_mod_pen));
		assertEquals(1, note.editMode);
	}
}
