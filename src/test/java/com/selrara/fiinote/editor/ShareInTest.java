/*
 * Robolectric tests that start ShareIn with SEND and VIEW intents built the way other apps send
 * them, then follow each path to its outcome. The paths cover links and plain text, note files and
 * archives, images through the cropper, media and PDFs becoming notes, and files passed on to
 * other apps. Inputs are temporary zip files made by file, dialog choices are made through click,
 * and results are counted on disk with savedNotes or in the notes store with notes. setUp makes
 * AsyncTasks run inline, so work started from a dialog has finished by the time the looper is
 * idle. One test drives the app's own Crop activity directly.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/**
 * ShareIn as other apps start it (SEND and VIEW): text and links, a .note, an image through the
 * cropper into a new note; the app's own crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		// Storage is initialised before any activity starts because several tests read the notes
		// store or temp paths first.
		NoteStorage.initStorage(app, true);
		// With Runnable::run as the executor, AsyncTask background work runs synchronously on the
		// calling thread, so note counts are final once the looper has idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Restores the default executor so the inline override does not carry over into other test
		// classes.
		ShadowPausedAsyncTask.reset();
		NoteStorage.resetStorage(false);
	}

	private ShareIn start(Intent intent) {
		// setup() runs create through resume, and idling afterwards lets ShareIn's posted work
		// show its dialog or start the next activity before the test looks.
		ShareIn activity = Robolectric.buildActivity(ShareIn.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Intent sendText(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	private static File file(String name, String... zipEntries) throws Exception {
		// Inputs go into an in/ folder under the temp dir. Each named zip entry holds the single
		// byte 7, and with no names a single empty entry x is written so the archive is never
		// empty.
		File f = new File(StoragePaths.getTempDir(), "in/" + name);
		f.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			for (String e : zipEntries) {
				zip.putNextEntry(new ZipEntry(e));
				zip.write(7);
			}
			if (zipEntries.length == 0) zip.putNextEntry(new ZipEntry("x"));
		}
		return f;
	}

	private static AlertDialog click(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A negative item is used as a DialogInterface button constant (BUTTON_POSITIVE is -1,
		// BUTTON_NEGATIVE is -2), and a non-negative one as a list index in the latest dialog.
		if (item < 0) dialog.getButton(item).performClick();
		else shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static int savedNotes() throws Exception {
		// Walks the whole FiiNote directory tree and counts every path ending in .note;
		// try-with-resources closes the stream.
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new File(StoragePaths.getFiinoteDir()).toPath())) {
			return (int) files.filter(f -> f.toString().endsWith(".note")).count();
		}
	}

	private static int notes() {
		// refresh makes the store pick up notes written since its last listing, so the count is
		// current.
		NoteStorage.getNotesStore().refresh();
		return NoteStorage.getNotesStore().listPaths("##notes/##unfiled").length;
	}

	@Test
	public void sharedLinkOpensFiiNoteAndPlainTextAsksHowToImport() {
		ShareIn share = start(sendText("https://example.com/page?id=7"));
		// A link does not become a note. ShareIn copies it to the clipboard, starts FiiNote with a
		// fiinote_open data URI and RUN_SELF, and then finishes.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.parse("fiinote_open://1"), next.getData());
		assertTrue(next.getBooleanExtra("RUN_SELF", false));
		assertEquals("https://example.com/page?id=7",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(share.isFinishing());

		// text that is no link: new note or bookmark
		share = start(sendText("Buy milk and bread"));
		// For plain text no activity starts; ShareIn stays open with a dialog offering two
		// choices.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertTrue(!share.isFinishing());
	}

	@Test
	public void viewedNoteFileOpensThatNoteInFiiNote() throws Exception {
		// A real note is saved first so that the VIEW intent points at a file inside the notes
		// storage.
		NoteDocument doc = new NoteDocument("##notes/##unfiled", null, null, null);
		doc.text = new FiiSpannableStringBuilder("Shared note");
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(app, false, false, true));

		ShareIn share = start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(doc.getNoteFilePath()))));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("RUN_SELF", false));
		// The note to open reaches FiiNote through the static AppSettings.openNoteName, not
		// through the intent.
		assertEquals(doc.pageName, AppSettings.openNoteName);
		assertTrue(share.isFinishing());

		// a .note that is not in the notes: nothing opens
		File stray = new File(StoragePaths.getTempDir(), "stray.note");
		stray.getParentFile().mkdirs();
		stray.createNewFile();
		share = start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(stray)));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(share.isFinishing());
	}

	@Test
	public void sharedImageIsCroppedAndBecomesANewNote() throws Exception {
		File image = new File(StoragePaths.getTempDir(), "photo.png");
		image.getParentFile().mkdirs();
		// ImageIO writes a real, decodable 64x48 PNG for the cropper to load.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
		int notes = NoteStorage.getNotesStore().listPaths("##notes/##unfiled").length;

		ShareIn share = start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
		// import, open with, pass on, open as
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		// Import starts the library's CropImageActivity for a result. The test builds that
		// activity itself and returns its result code and intent to ShareIn with receiveResult.
		Intent crop = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick(); // "Crop"
		shadowOf(share).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// new note (JPG) or bookmark
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog other than the options dialog shows that the crop result led on to a new
		// choice.
		assertTrue(choice != options);
		shadowOf(choice).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		NoteStorage.getNotesStore().refresh();
		assertEquals(notes + 1, NoteStorage.getNotesStore().listPaths("##notes/##unfiled").length);
	}

	@Test
	public void appsOwnCropScreenSavesTheTurnedPictureThroughCropSaveTask() throws Exception {
		File image = new File(StoragePaths.getTempDir(), "scan.png");
		image.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
		// Crop receives its source file through CROP_PATH and a starting rotation of 90 through
		// CROP_ROTATION.
		Intent intent = new Intent(app, Crop.class).putExtra("CROP_PATH", image.getPath()).putExtra("CROP_ROTATION", 90);
		Crop crop = Robolectric.buildActivity(Crop.class, intent).setup().get();
		View root = crop.getWindow().getDecorView();
		// The decor view is measured and laid out at 480x800 so that the crop view has a size
		// before OK is pressed.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ViewGroup content = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick(); // OK
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(image.getPath(), result.getStringExtra("CROP_PATH"));
		assertEquals(0, result.getIntExtra("CROP_ROTATION", -1)); // drawn into the output
		File out = new File(result.getStringExtra("CROP_RESULT_PATH"));
		// The output is a separate, non-empty PNG whose path comes back in CROP_RESULT_PATH, while
		// CROP_PATH still names the input.
		assertTrue(out.getName().endsWith(".png") && out.length() > 0);
		assertTrue(crop.isFinishing());
	}
	@Test
	public void viewedNotzOpensTheViewerAndAnArchiveWithoutNotesOpensNothing() throws Exception {
		// The archive's only entry is a .note inside a .notz folder. ShareIn opens it in
		// FiiNoteViewer and passes the archive's path as SOURCE_FILE.
		File notz = file("shared.notz", "abc.notz/abc.note");
		ShareIn share = start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(notz)));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FiiNoteViewer.class.getName(), next.getComponent().getClassName());
		assertEquals(notz.getPath(), next.getStringExtra("SOURCE_FILE"));
		assertTrue(share.isFinishing());

		// A .fpt archive holding only readme.txt contains no notes, so nothing starts and ShareIn
		// just finishes.
		share = start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file("tpl.fpt", "readme.txt"))));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(share.isFinishing());
	}

	@Test
	public void legacyExportIsImportedAndBackupZipIsRestored() throws Exception {
		// a FreeNote 7 export: idx.fn with one text page 5, and its body "5" + "00"
		File fne = file("old.fne");
		ByteArrayOutputStream idx = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(idx);
		out.writeByte(2);
		out.writeShort(1);
		out.writeLong(5);
		out.write(new byte[2 + 1 + 1 + 2 + 2 + 4 + 24]);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fne))) {
			zip.putNextEntry(new ZipEntry("idx.fn"));
			zip.write(idx.toByteArray());
			zip.putNextEntry(new ZipEntry("500"));
			zip.write(new byte[] {1, 0, 2, 'h', 'i'});
		}
		// The count is taken before sharing, so saved + 1 afterwards shows that exactly one note
		// was written from the export.
		int saved = savedNotes();
		// The SEND intent carries only the stream and no MIME type. Pressing the positive button
		// imports the file, and the dialog's message names it.
		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fne)));
		assertTrue(shadowOf(click(DialogInterface.BUTTON_POSITIVE)).getMessage().toString().contains("old.fne"));
		assertEquals(saved + 1, savedNotes());

		// A .b.zip holding a fiinote/ entry is restored after the positive button, and its file
		// then appears directly under the FiiNote directory.
		start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file("notes.b.zip", "fiinote/restored.txt"))));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(StoragePaths.getFiinoteDir(), "restored.txt").exists());
	}

	@Test
	public void videoAudioAndPdfBecomeNotes() throws Exception {
		// Each share is imported with item 0 and then answered in a second dialog, and notes()
		// must grow by exactly one each time.
		int notes = notes();
		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("clip.mkv"))));
		click(0); // import
		click(0); // new note (MP4)
		assertEquals(++notes, notes());

		File big = file("big.mkv");
		// setLength gives big.mkv a length of 20971521 bytes without writing data, which exercises
		// the size-dependent branch of video import.
		try (RandomAccessFile r = new RandomAccessFile(big, "rw")) { r.setLength(20971521); }
		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(big)));
		click(0);
		click(0); // rich note, linked
		assertEquals(++notes, notes());

		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("song.aac"))));
		click(0);
		click(0); // rich note with the file
		assertEquals(++notes, notes());

		start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file("doc.pdf"))));
		click(0);
		// A PDF adds an extra question before the note choice, and the negative button declines
		// it.
		click(DialogInterface.BUTTON_NEGATIVE); // not as page images
		click(0);
		assertEquals(++notes, notes());
	}

	@Test
	public void dataAddressIsCroppedAsImage() throws Exception {
		File png = file("dot.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// The PNG bytes are Base64-encoded into a data: address and shared as plain text. ShareIn
		// goes straight to the cropper without any dialog choice.
		String data = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(png.toPath()));
		ShareIn share = start(sendText(data));
		Intent crop = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
	}

	@Test
	public void sharedFileIsPassedOn() throws Exception {
		File f = file("list.zip");
		ShareIn share = start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)));
		// Item 2 passes the file on: for SEND, ShareIn starts an implicit SEND intent with no
		// component and finishes.
		click(2);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, next.getAction());
		assertNull(next.getComponent());
		assertTrue(share.isFinishing());

		share = start(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(f)));
		click(2);
		// For VIEW, the started intent carries the SEND intent wrapped in EXTRA_INTENT, and its
		// stream still points at list.zip.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("list.zip"));
		assertTrue(share.isFinishing());
	}
}
