/*
 * Drives FiiNote under Robolectric to check that pictures open in the full-screen viewer. Each
 * test launches the launcher activity, waits for the loader to show a new empty note, then adds a
 * picture. The picture goes either into the text as an attachment or onto the drawing layer
 * through the gallery and crop results. Taps are built from MotionEvents whose view coordinates
 * are worked out from the text layout or from the element's points. The notes, storage and bitmap
 * cache are static and shared between tests, so setUp and tearDown reset them around every test.
 */
package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen picture viewer on a note opened in FiiNote: a tap on a picture in the text (on
 * either half) opens it, and its menu decodes the QR code the picture holds; a gallery picture on
 * the page's drawing layer opens in it from the picture's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PicViewTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Set before start() builds the activity, so a value left by an earlier test does not
		// carry over.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// Clearing the current note matters because waitLoaded treats any non-null currentNote as
		// loaded and could return early on a stale one.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
		// every test's picture is the same file of a new note: no test sees the last one's bitmap
		BitmapCache.loader.entries.clear();
	}

	private FiiNote start() throws Exception {
		// Resolves the launcher activity's name from the package, so the activity is started with
		// the intent a real launch would use; found.get(0) throws if no launcher activity is
		// declared.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		// setup() runs create, start and resume, but the note is shown by the loader thread later,
		// hence the wait.
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(note, null);
		return note;
	}

	/** Idles the main looper until the loader thread has shown a note other than previous. */
	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		// Bounded at 200 rounds of 10 ms, about two seconds; on timeout it returns quietly and the
		// test's own asserts fail instead. With previous null, equals(null) is false, so any
		// loaded note is enough.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	@Test
	public void aTappedPictureOpensInTheViewerWhoseMenuDecodesItsQrCode() throws Exception {
		FiiNote note = start();
		String previous = note.getCurrentNote().fileName;
		// A fresh note gives every test an empty text and page, and waiting on a changed file name
		// makes sure the new one has replaced the old.
		note.newNote();
		waitLoaded(note, previous);

		// a picture holding a QR code
		String text = "buy milk and bread";
		// The encoder gives a 200 by 200 module grid at the requested size, copied pixel by pixel
		// so the bitmap holds exactly that code in black and white.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
		AttachmentSpan span = insertPicture(note, bitmap);

		// 0.1 puts the finger near the left edge of the one object character that carries the
		// picture.
		tap(note.editor, note.editor.getText().getSpanStart(span), 0.1f);
		PicView viewer = note.editor.picView;
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertSame(span, viewer.currentSpan);

		// the viewer's menu button opens its menu; the QR decode starts after 500 ms
		note.openContextMenu(viewer);
		assertNotNull(viewer.contextMenu);
		assertNotNull(viewer.contextMenu.findItem(33));
		// Advancing the looper 500 ms runs the delayed decode start; the loop then polls up to 300
		// times at 10 ms for the result to add item 35.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (int i = 0; i < 300 && viewer.contextMenu.findItem(35) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(viewer.contextMenu.findItem(35));
		assertTrue(viewer.contextMenu.performIdentifierAction(35, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(shown);
		// The dialog's message must match the encoded text exactly.
		assertEquals(text, shadowOf(shown).getMessage().toString());
	}

	@Test
	public void aTapOnTheRightHalfOfAPictureOpensItToo() throws Exception {
		FiiNote note = start();
		String previous = note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		AttachmentSpan span = insertPicture(note, bitmap);

		// 0.9 puts the finger near the character's right edge.
		tap(note.editor, note.editor.getText().getSpanStart(span), 0.9f);
		assertEquals(View.VISIBLE, note.editor.picView.getVisibility());
		assertSame(span, note.editor.picView.currentSpan);
	}

	@Test
	public void backClosesTheViewerAndTheNoteStaysInItsMode() throws Exception {
		FiiNote note = start();
		String previous = note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		AttachmentSpan span = insertPicture(note, bitmap);
		// reading mode, then typing mode
		for (int mode : new int[] { 0, 1 }) {
			// The loop runs mode 0 (reading) and then mode 1 (typing), and each must keep its mode
			// after back.
			note.setMode(mode, true);
			tap(note.editor, note.editor.getText().getSpanStart(span), 0.5f);
			// reading mode takes a tap 180 ms after the finger is lifted
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(View.VISIBLE, note.editor.picView.getVisibility());
			note.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			// Back hides the viewer as INVISIBLE, not GONE, and does not finish the activity while
			// the viewer is open.
			assertEquals(View.INVISIBLE, note.editor.picView.getVisibility());
			assertFalse(note.isFinishing());
			assertEquals(mode, note.editMode);
		}
		// with the viewer closed, back leaves the note
		note.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.isFinishing());
	}

	@Test
	public void aGalleryPictureOnThePageOpensInTheViewerFromItsMenu() throws Exception {
		FiiNote note = start();
		String previous = note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		// with the selection tool on, a picture from the gallery (insertPhoto(12, ...)), cropped,
		// goes onto the page's drawing layer
		note.setMode(4, true);
		File picture = new File(Environment.getExternalStorageDirectory(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Request code 12 feeds a gallery pick back in; the activity responds by starting the
		// cropper for a result, picked up on the next line.
		note.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult crop = shadowOf(note).getNextStartedActivityForResult();
		// Runs the real cropper on the intent it was given, clicks its Crop button, and hands its
		// result back under the crop's own request code.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		ArrayList<View> buttons = new ArrayList<>();
		cropper.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		note.onActivityResult(crop.requestCode, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		MediaElement image = null;
		// The element is added asynchronously, so the loop polls the layer's tail up to 300 times
		// at 10 ms.
		for (int i = 0; i < 300 && image == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote.layer.tail instanceof MediaElement)
				image = (MediaElement) AppSettings.currentNote.layer.tail;
			Thread.sleep(10);
		}
		assertNotNull(image);

		// a tap on the picture selects it with its menu (a tap on it while selected unselects it)
		float scale = AppSettings.currentNote.scaleFactor(note.viewWidth) * note.editor.zoom;
		float x = 14 * AppSettings.density + (image.points[0] + image.points[2]) / 2 * scale;
		float y = (image.points[1] + image.points[3]) / 2 * scale;
		ListView menu = null;
		// A second tap is allowed in case the first one only unselected a picture that was already
		// selected after the insert.
		for (int i = 0; i < 2 && menu == null; i++) {
			long now = SystemClock.uptimeMillis();
			note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog)
				menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		}
		assertNotNull(menu);
		assertEquals("View", menu.getAdapter().getItem(0).toString());
		shadowOf(menu).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, note.editor.picView.getVisibility());
		// Here currentSpan holds the page element itself rather than an AttachmentSpan.
		assertSame(image, note.editor.picView.currentSpan);
	}

	/** The picture stored in the note's attach dir, as the app stores pictures, put in the text. */
	private static AttachmentSpan insertPicture(FiiNote note, Bitmap bitmap) throws Exception {
		// Every test writes pic.png into a new note's attach dir, which is why tearDown empties
		// the bitmap cache.
		File dir = new File(AppSettings.currentNote.getAttachDir());
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaElement image = new MediaElement();
		// Four coordinates form the rectangle from the origin to the bitmap's width and height.
		image.points = new float[] { 0, 0, bitmap.getWidth(), bitmap.getHeight() };
		image.pointCount = 4;
		image.path2 = "pic.png";
		image.pathWidth = bitmap.getWidth();
		image.pathHeight = bitmap.getHeight();
		AttachmentSpan span = new AttachmentSpan(AppSettings.currentNote.getAttachDir(), "pic.png", image, 100);
		// The object replacement character carries the span, so the picture takes up exactly one
		// character whose offset tap() can measure.
		note.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", span), false, true);
		// Idling lets the editor lay out the new text before its layout is read.
		shadowOf(Looper.getMainLooper()).idle();
		return span;
	}

	/** A finger down and up at the fraction at across the character at offset, in view coordinates. */
	private static void tap(Editor editor, int offset, float at) {
		Layout layout = editor.getLayout();
		int line = layout.getLineForOffset(offset);
		float left = layout.getPrimaryHorizontal(offset);
		// The character's width is the gap to the next offset. For example, with left 20, next 220
		// and at 0.1, lx is 40.
		float lx = left + at * (layout.getPrimaryHorizontal(offset + 1) - left);
		float ly = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		// Layout coordinates become view coordinates: scroll is removed, zoom applied, padding
		// added. With no scroll, zoom 1.5 and padding 16, lx 40 becomes 76.
		float x = (lx - editor.getScrollX()) * editor.zoom + editor.getTotalPaddingLeft();
		float y = (ly - editor.getScrollY()) * editor.zoom + editor.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		// Both events share the down time now, and the up event is stamped 50 ms after it.
		editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
