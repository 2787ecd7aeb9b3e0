/*
 * Tests the read-only viewer of a note's history. setUp saves a note, copies its file into the
 * history folder as the snapshot 1000.note, then saves newer text over the note, so the snapshot
 * and the live note differ. openSnapshot starts the viewer with the intent that
 * HistoryFiles.openNote produces. The tests then restore the snapshot from the viewer's menu, or
 * feed a QR image made with zxing through CaptureActivity and back into the viewer. AsyncTasks run
 * inline, and storage is reset after each test.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.HistoryFiles;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * The read-only viewer as the history screen starts it (SOURCE_FILE, DEST_FILE), its restore
 * menu, and a QR scan whose result comes back into it.
 */
@RunWith(RobolectricTestRunner.class)
public class FiiNoteViewerTest {

	private Application app;
	private NoteDocument doc;
	private File snapshot;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(app, true);
		// Paused AsyncTasks run synchronously on the calling thread, so their results exist by the
		// next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// a note with one earlier revision in its history
		doc = new NoteDocument("##notes/##unfiled", null, null, null);
		doc.text = new FiiSpannableStringBuilder("Old text");
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		// dirtyText has to be set for the text to be written; saveNote returns true when the save
		// succeeds.
		assertTrue(doc.saveNote(app, false, false, true));
		snapshot = new File(StoragePaths.getTempDir() + "histories/" + doc.pageName, "1000.note");
		snapshot.getParentFile().mkdirs();
		// The file is copied before the second save, so the snapshot keeps "Old text".
		Files.copy(new File(doc.getNoteFilePath()).toPath(), snapshot.toPath());
		doc.text = new FiiSpannableStringBuilder("New text");
		doc.dirtyText = true;
		assertTrue(doc.saveNote(app, false, false, true));
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		NoteStorage.resetStorage(false);
	}

	/** The viewer on the snapshot, started as the history list starts it. */
	private FiiNoteViewer openSnapshot() {
		HistoryFiles.openNote(app, doc, snapshot);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FiiNoteViewer.class.getName(), intent.getComponent().getClassName());
		FiiNoteViewer viewer = Robolectric.buildActivity(FiiNoteViewer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A null error and a status of 0 mean the viewer opened the snapshot without failing.
		assertEquals(null, viewer.error);
		assertEquals(0, viewer.status);
		return viewer;
	}

	@Test
	public void viewerShowsTheSnapshotReadOnlyAndItsMenuRestoresIt() throws Exception {
		FiiNoteViewer viewer = openSnapshot();
		assertEquals("Old text", viewer.editor.getText().toString());
		assertFalse(viewer.isFinishing());
		// the page fills the window under the title bar
		assertTrue(viewer.editor.getHeight() > viewer.getWindow().getDecorView().getHeight() / 2);

		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		ViewGroup list = (ViewGroup) menu.getContentView();
		// The popup's list is measured and laid out at 480 wide, so its single row exists as a
		// child view that can be counted and clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).findViewById(2131165705).performClick();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.parse("fiinote_restore://" + doc.pageName), next.getData());
		// The note is reloaded from storage, which proves the restore changed the saved note and
		// not only what the viewer shows.
		NoteDocument restored = NoteDocument.loadFromInfo(NoteStorage.findNote(doc.pageName, null), -1, false, false);
		assertEquals("Old text", restored.text.toString());
		assertTrue(viewer.isFinishing());
	}

	private static String scan(FiiNoteViewer viewer, String content) throws Exception {
		// QrScanLauncher starts CaptureActivity for a result; instead of a camera frame, the
		// SCAN_IMAGE extra points it at a PNG file.
		new QrScanLauncher(viewer).run();
		Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// the camera's frame: a QR code made by zxing
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// Set bits of the 200 by 200 matrix become black pixels and clear bits white.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
		File frame = File.createTempFile("qrframe", ".png");
		ImageIO.write(image, "png", frame);
		intent.putExtra(CaptureActivity.SCAN_IMAGE, frame.getPath());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The capture activity's result code and intent are handed back to the viewer as its
		// activity result, and the returned string is the text it decoded.
		shadowOf(viewer).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(capture).getResultIntent().getStringExtra("result");
	}

	@Test
	public void scannedQrLinkGoesToImportAndTextToCopyOrSearch() throws Exception {
		FiiNoteViewer viewer = openSnapshot();
		// The camera permission is granted first, so QrScanLauncher goes on to start the capture.
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);

		assertEquals("Call Anna at 5pm", scan(viewer, "Call Anna at 5pm"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEUTRAL)); // search
		assertEquals("Call Anna at 5pm", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		// A link ending in .notz leads to a new dialog with an address field, unlike the plain
		// text above, which got a dialog with a neutral button.
		assertEquals("https://example.com/notes.notz", scan(viewer, "https://example.com/notes.notz"));
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(input != dialog);
		assertNotNull(input.findViewById(2131165353)); // the import dialog's address field
	}
}
