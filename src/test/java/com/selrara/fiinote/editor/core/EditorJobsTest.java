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

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The editor's jobs on a note opened in FiiNote as the launcher starts it: formatting saved and
 * read back, ticking a checklist box by a tap, a picture from the gallery inserted into the note,
 * and the Ctrl shortcuts FiiNoteTest does not take.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private ActivityController<FiiNote> start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		ActivityController<FiiNote> controller = Robolectric.buildActivity(FiiNote.class, intent).setup();
		waitLoaded(controller.get(), null);
		return controller;
	}

	/** Idles the main looper until the loader thread has shown a note other than previous. */
	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note) throws InterruptedException {
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		return note.getCurrentNote().fileName;
	}

	private static KeyEvent ctrl(int keyCode) {
		return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON);
	}

	@Test
	public void boldAndHighlightOnAWordAreSavedAndReadBack() throws Exception {
		ActivityController<FiiNote> controller = start();
		FiiNote note = controller.get();
		String name = newNote(note);
		note.editor.append("buy fresh milk");
		note.editor.setSelection(4, 9);
		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_B));
		// as the colour bar gives a highlight to the selection
		note.editor.categoryController.applyStyle((FiiSpannableStringBuilder) note.editor.getText(), 4, 9, 0xffffff00, false);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);

		FiiNote again = start().get();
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
		assertEquals(1, text.getSpanStart(struck[0]));
		assertEquals(10, text.getSpanEnd(struck[0]));

		tap(note.editor, 0);
		assertFalse(box.isChecked());
		assertEquals(0, text.getSpans(0, text.length(), FiiStrikethroughSpan.class).length);
	}

	/** A finger down and up on the character at offset, in the editor's view coordinates. */
	private static void tap(Editor editor, int offset) {
		Layout layout = editor.getLayout();
		int line = layout.getLineForOffset(offset);
		float lx = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
		float ly = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		float x = (lx - editor.getScrollX()) * editor.zoom + editor.getTotalPaddingLeft();
		float y = (ly - editor.getScrollY()) * editor.zoom + editor.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		editor.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		editor.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPictureFromTheGalleryGoesIntoTheNoteAndItsAttachDir() throws Exception {
		FiiNote note = start().get();
		newNote(note);
		File picture = new File(Environment.getExternalStorageDirectory(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// the gallery (insertPhoto(12, ...)) answers with the picture's uri
		note.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult crop = shadowOf(note).getNextStartedActivityForResult();
		assertNotNull(crop);
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		findButton(cropper.getWindow().getDecorView(), "Crop").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		note.onActivityResult(crop.requestCode, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		MediaElement image = null;
		for (int i = 0; i < 300 && image == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (DrawElement e = (DrawElement) AppSettings.currentNote.body.head; e != null; e = (DrawElement) e.next)
				if (e instanceof MediaElement)
					image = (MediaElement) e;
			Thread.sleep(10);
		}
		assertNotNull(image);
		File attached = new File(AppSettings.currentNote.getAttachDir(), MediaElement.extractPath(image.path2));
		assertTrue(attached.getPath(), attached.isFile());
	}

	private static Button findButton(View view, String label) {
		if (view instanceof Button && label.contentEquals(((Button) view).getText()))
			return (Button) view;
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
		assertEquals(0, note.editor.getSelectionStart());
		assertEquals(7, note.editor.getSelectionEnd());

		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_X));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", note.editor.getText().toString());
		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_V));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one two", note.editor.getText().toString());

		note.editor.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_N));
		waitLoaded(note, first);
		assertFalse(first.equals(note.getCurrentNote().fileName));
		assertEquals("", note.editor.getText().toString());
	}
}
