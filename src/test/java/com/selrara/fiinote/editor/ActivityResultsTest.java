package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;
import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.leftmenu.LeftMenuLauncher;
import com.selrara.fiinote.leftmenu.LeftMenuPanel2;
import com.selrara.fiinote.restore.BackupRestore;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * Results of other activities handed to FiiNote as the system returns them (onActivityResult):
 * a file to attach, a contact, a place and a page bookmark end up in the open note; a camera
 * photo, a recorded video, a font, a .notz import, an export and a backup are started from the
 * app's own menus and answered to the request the app made; the note's picture, text and PDF
 * exports follow what their options dialog chose. Pictures from the gallery or a file go to the
 * cropper, a PDF's pages and a picture become notes, a text file is inserted or imported, a backup
 * is restored and the playing audio is saved to a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultsTest {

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

	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(note, null);
		return note;
	}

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

	/** The first link span in the editor of the given type, waiting up to 3 s for it. */
	private static AttachmentSpan2 link(FiiNote note, int type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Spanned text = note.editor.getText();
			for (AttachmentSpan2 span : text.getSpans(0, text.length(), AttachmentSpan2.class))
				if (span.type == type)
					return span;
			Thread.sleep(10);
		}
		return null;
	}

	private static String spanText(FiiNote note, Object span) {
		Spanned text = note.editor.getText();
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void aFilePickedToAttachIsCopiedIntoTheAttachDirAndLinked() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("see: ");
		File picked = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write("minutes of the meeting".getBytes("UTF-8"));
		}

		// the file dialog (request 13) answers with the picked path
		note.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", picked.getAbsolutePath()));
		AttachmentSpan2 span = link(note, 4);
		assertNotNull(span);
		File attached = new File(AppSettings.currentNote.getAttachDir(), span.content.toString());
		assertTrue(attached.getPath(), attached.isFile());
		assertEquals(picked.length(), attached.length());
		// shown with the file sign (kind 4), not the recording sign or another icon
		Spanned text = note.editor.getText();
		ListMarkerSpan[] marker = text.getSpans(0, text.getSpanEnd(span), ListMarkerSpan.class);
		assertEquals(1, marker.length);
		assertEquals(4, marker[0].kind);
	}

	@Test
	public void aPickedContactIsInsertedAsItsNameLinkedToItsUri() throws Exception {
		FiiNote note = start();
		newNote(note);
		Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/0r1-ABC/1");

		// the contact-name picker (request 38) answers with the contact's uri and name
		note.onActivityResult(38, Activity.RESULT_OK, new Intent().setData(contact).putExtra("CONTACT_NAME", "Ann Lee"));
		AttachmentSpan2 span = link(note, 3);
		assertNotNull(span);
		assertEquals(contact.toString(), span.content.toString());
		assertTrue(spanText(note, span), spanText(note, span).startsWith("Ann Lee"));
	}

	@Test
	public void aPickedPlaceIsInsertedAsAGeoLink() throws Exception {
		FiiNote note = start();
		newNote(note);
		Parcel parcel = Parcel.obtain();
		new PlaceEntity("Bund", new LatLng(31.2304, 121.4737)).writeToParcel(parcel, 0);
		byte[] place = parcel.marshall();
		parcel.recycle();

		// the place picker (pickPlace(false), request 68) answers with the parcelled place
		note.onActivityResult(68, Activity.RESULT_OK, new Intent().putExtra("selected_place", place));
		AttachmentSpan2 span = link(note, 3);
		assertNotNull(span);
		assertEquals("geo:0,0?q=31.2304,121.4737", span.content.toString());
		assertTrue(spanText(note, span), spanText(note, span).startsWith("Bund"));
	}

	@Test
	public void aPickedPageBookmarkLinksToThatPage() throws Exception {
		FiiNote note = start();
		String target = newNote(note);
		note.editor.append("the target page");
		newNote(note);

		// the page chooser (request 27) answers with the page's file name
		note.onActivityResult(27, Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", target));
		AttachmentSpan2 span = link(note, 5);
		assertNotNull(span);
		assertEquals(target, span.content.toString());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private ListView popup() {
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** A tap on the title bar's "more" icon, then on the menu row at position. */
	private void moreMenu(FiiNote note, int position) {
		long now = SystemClock.uptimeMillis();
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		popup().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity FiiNote started for requestCode, answered with RESULT_OK and data. */
	private static Intent answer(FiiNote note, int requestCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(note).receiveResult(started.intent, Activity.RESULT_OK, data);
		return started.intent;
	}

	private static Intent path(File file) {
		return new Intent().putExtra("RESULT_PATH", file.getPath());
	}

	private static File file(String path, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	@Test
	public void aCameraPhotoGoesThroughTheCropperOntoThePage() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		FiiNote note = start();
		newNote(note);
		// "more" > import menu > its camera icon (request 4)
		moreMenu(note, 7);
		ListView imports = popup();
		imports.getAdapter().getView(0, null, imports).findViewById(R.id.item3).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the camera writes the photo to the file given as its output
		File shot = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		Intent camera = answer(note, 4, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/" + shot.getName()));
		waitFor(() -> shadowOf(note).peekNextStartedActivityForResult() != null);

		// the copy in the note's folder goes to the cropper (request 44), whose result is placed
		ShadowActivity.IntentForResult crop = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(44, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick(); // "Crop"
		shadowOf(note).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitFor(() -> AppSettings.currentNote.body.hasImage());
		assertTrue(AppSettings.currentNote.body.hasImage());
	}

	@Test
	public void aRecordedVideoIsCopiedIntoTheNote() throws Exception {
		FiiNote note = start();
		newNote(note);
		// the bottom toolbar's menu: the icon of the fourth row from the end asks for the quality
		note.editor.selectionToolbar.showPasteMenu();
		ListView menu = popup();
		int rows = menu.getAdapter().getCount();
		menu.getAdapter().getView(rows - 4, null, menu).findViewById(R.id.sel_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, quality.getListView().getAdapter().getCount());
		shadowOf(quality).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		File clip = file("DCIM/clip.mp4", 4096);
		Intent camera = answer(note, 10, new Intent().setData(Uri.fromFile(clip)));
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		assertEquals(1, camera.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		waitFor(() -> AppSettings.currentNote.body.hasImage());
		assertTrue(AppSettings.currentNote.body.hasImage());
		// the recording is moved into the note's folder
		File[] moved = new File(AppSettings.currentNote.getAttachDir()).listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, moved.length);
		assertEquals(4096, moved[0].length());
		assertTrue(!clip.exists());
	}

	@Test
	public void aChosenFontIsInstalledAndUsedByTheNote() throws Exception {
		FiiNote note = start();
		newNote(note);
		// the note settings panel's font row asks the file dialog for a .ttf (request 9)
		LeftMenuLauncher.openNewNoteAction(note, null);
		note.findViewById(R.id.link_label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File ttf = file("Fonts/Hand.ttf", 2048);
		assertEquals("*.ttf", answer(note, 9, path(ttf)).getStringExtra("EXTENSION"));
		waitFor(() -> AppSettings.currentNote.getFontName() != null);

		String font = AppSettings.currentNote.getFontName();
		assertEquals(Arrays.asList(font), Arrays.asList(new File(StoragePaths.getFontsDir()).list()));
		assertEquals(ttf.length(), new File(StoragePaths.getFontsDir(), font).length());
		assertEquals(AppSettings.getTypeface(font), note.editor.getTypeface());
		assertTrue(note.editor.getTypeface() != Typeface.DEFAULT);
	}

	@Test
	public void aNotzArchiveIsImportedIntoAFolderOfItsName() throws Exception {
		FiiNote note = start();
		String name = newNote(note);
		note.editor.append("from another phone");
		note.saveNote();
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		NoteExporter2.exportNotes(note, dir.getPath(), NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{name}, "Trip", null);
		File notz = new File(dir, "Trip.notz");
		waitFor(() -> notz.length() > 0 && ShadowAlertDialog.getLatestDialog() != null && !ShadowAlertDialog.getLatestDialog().isShowing());

		// "more" > import menu > "*.notz;*.fpt" (request 30) > the notes store > confirm
		moreMenu(note, 7);
		popup().performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		answer(note, 30, path(notz));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> NoteStorage.getNotesStore().listPaths("##Trip").length > 0);

		String[] imported = NoteStorage.getNotesStore().listPaths("##Trip");
		assertEquals(1, imported.length);
		assertEquals("from another phone", NoteDocument.loadFromInfo(NoteStorage.getNotesStore().find(imported[0]), -1, false, false).text.toString());
	}

	@Test
	public void theNoteIsExportedAsNotzAndEverythingIsBackedUp() throws Exception {
		FiiNote note = start();
		String name = newNote(note);
		note.editor.append("exported text");
		// "more" > share > formats > NOTZ > the export dialog's path button (request 23)
		moreMenu(note, 6);
		popup().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		popup().performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File exports = new File(Environment.getExternalStorageDirectory(), "Exports");
		exports.mkdirs();
		answer(note, 23, path(exports));
		waitFor(() -> exports.list().length > 0 && !ShadowAlertDialog.getLatestDialog().isShowing());
		File[] notz = exports.listFiles();
		assertEquals(1, notz.length);
		assertTrue(notz[0].getName().endsWith(".notz"));
		try (ZipFile zip = new ZipFile(notz[0])) {
			assertTrue(zip.stream().anyMatch(entry -> entry.getName().contains(name)));
		}

		// the category panel's backup row (request 22: notes and templates)
		LeftMenuPanel2.menuClickListener.onAction(note.editor, false);
		note.findViewById(R.id.bar_pro).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File backups = new File(Environment.getExternalStorageDirectory(), "Backups");
		backups.mkdirs();
		answer(note, 22, path(backups));
		waitFor(() -> backups.list().length > 0 && !ShadowAlertDialog.getLatestDialog().isShowing());
		File[] zips = backups.listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName(), zips[0].getName().startsWith("notes+tpl") && zips[0].getName().endsWith(".b.zip"));
		try (ZipFile zip = new ZipFile(zips[0])) {
			assertTrue(zip.stream().anyMatch(entry -> entry.getName().startsWith("fiinote/") && entry.getName().contains(name)));
		}
	}

	@Test
	public void anAttachedAudioFilePlaysInTheAudioPanel() throws Exception {
		FiiNote note = start();
		newNote(note);
		// "more" > import menu > "*.mp3;*.mp4..." (request 60)
		moreMenu(note, 7);
		popup().performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
		answer(note, 60, path(file("Music/song.mp3", 4096)));
		AttachmentSpan2 span = link(note, 4);
		assertNotNull(span);
		File attached = new File(AppSettings.currentNote.getAttachDir(), span.content.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(attached.getPath()), new ShadowMediaPlayer.MediaInfo(61000, 0));

		// a tap on the link plays the file in the panel below the editor
		span.onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.player.playing);
		assertTrue(note.player.isShowing());
		assertEquals(61000, note.player.duration);
	}

	/** "more" > share > formats > the format row; waits for its options dialog. */
	private AlertDialog exportOptions(FiiNote note, int format) throws InterruptedException {
		moreMenu(note, 6);
		popup().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		popup().performItemClick(null, format, format);
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing() && ShadowAlertDialog.getLatestDialog().findViewById(R.id.date_layout) != null);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The options dialog's OK; the picker (requestCode) answers with a new folder, whose one file is returned. */
	private File confirmExport(FiiNote note, AlertDialog options, int requestCode) throws Exception {
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(Environment.getExternalStorageDirectory(), "Exports");
		dir.mkdirs();
		answer(note, requestCode, path(dir));
		waitFor(() -> dir.list().length > 0 && !ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(1, dir.list().length);
		return dir.listFiles()[0];
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theNoteExportedAsPngIsThePictureItsOptionsPreviewed() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("Shopping\nmilk and bread");
		// formats > JPG/PNG; PNG in place of JPG, whose preview follows
		AlertDialog options = exportOptions(note, 2);
		File previews = new File(StoragePaths.getTempFile(), "import");
		options.findViewById(R.id.left_bottom_drop_shadow).performClick();
		waitFor(() -> new File(previews, "preview.png").exists() && !ShadowAlertDialog.getLatestDialog().isShowing());
		// the size button's third size: the screen's
		options.findViewById(R.id.title_button).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.abc_action_bar_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		Bitmap preview = BitmapFactory.decodeFile(new File(previews, "preview.png").getPath());

		File image = confirmExport(note, options, 26);
		assertTrue(image.getName(), image.getName().endsWith(".png"));
		Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
		// transparent around the text, and the same picture the dialog showed
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
		assertTrue(preview.sameAs(bitmap));
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		assertEquals(screen.heightPixels / (float) screen.widthPixels, bitmap.getHeight() / (float) bitmap.getWidth(), 0.01f);
	}

	@Test
	public void theNoteExportedAsTextIsWrittenInTheChosenCharsetAndLineEnding() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("Shopping\nmilk and bread");
		// formats > TXT/HTML: plain text (the dialog's default), UTF-16LE, LF line endings
		AlertDialog options = exportOptions(note, 0);
		Spinner charsets = options.findViewById(R.id.search_src_text);
		for (int i = 0; i < charsets.getCount(); i++)
			if ("UTF-16LE".equals(charsets.getItemAtPosition(i)))
				charsets.setSelection(i);
		((Spinner) options.findViewById(R.id.top)).setSelection(1);

		File text = confirmExport(note, options, 24);
		assertTrue(text.getName(), text.getName().endsWith(".txt"));
		assertEquals("Shopping\nmilk and bread", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_16LE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePdfOptionsChosenForTheNoteAreWhereItsNextPdfExportStarts() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("Shopping\nmilk and bread");
		// formats > PDF: its pages are rendered, then the options; the second page layout
		AlertDialog options = exportOptions(note, 1);
		File[] pages = new File(StoragePaths.getTempFile(), "import").listFiles();
		assertEquals(1, pages.length);
		((Spinner) options.findViewById(R.id.date)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		Bitmap chosen = BitmapFactory.decodeFile(pages[0].getPath());
		// the PDF itself is written by the platform's PdfDocument, which Robolectric lacks
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, shadowOf(note).getNextStartedActivityForResult().requestCode);

		// the next PDF export renders the pages as they were chosen
		exportOptions(note, 1);
		assertTrue(chosen.sameAs(BitmapFactory.decodeFile(pages[0].getPath())));
	}

	/** A w x h JPEG at path (under the external storage unless absolute). */
	private static File picture(String path, int w, int h) throws Exception {
		File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The next activity FiiNote started for a result, once it has started one: its request code and intent. */
	private static ShadowActivity.IntentForResult started(FiiNote note) throws InterruptedException {
		waitFor(() -> shadowOf(note).peekNextStartedActivityForResult() != null);
		return shadowOf(note).getNextStartedActivityForResult();
	}

	@Test
	public void picturesFromTheGalleryAndTheFilePickerGoToTheCropper() throws Exception {
		FiiNote note = start();
		newNote(note);
		File photo = picture("DCIM/beach.jpg", 64, 48);
		// the bottom toolbar's menu: its gallery row asks the system for a picture or video (12)
		note.editor.selectionToolbar.showPasteMenu();
		ListView menu = popup();
		menu.performItemClick(null, menu.getAdapter().getCount() - 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = answer(note, 12, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*,video/*", gallery.getType());
		ShadowActivity.IntentForResult crop = started(note);
		assertEquals(44, crop.requestCode);
		assertEquals(photo.getPath(), crop.intent.getStringExtra("CROP_PATH"));

		// "more" > import menu > "*.jpg..." > the first choice picks a picture file (41)
		moreMenu(note, 7);
		popup().performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		answer(note, 41, path(photo));
		crop = started(note);
		assertEquals(44, crop.requestCode);
		assertEquals(photo.getPath(), crop.intent.getStringExtra("CROP_PATH"));
	}

	@Test
	public void aPdfIsTurnedIntoPicturesByTheConverterAndImportedAsNotes() throws Exception {
		app.getSharedPreferences("settings", 0).edit().putBoolean("useExternalPdfConverter", true).commit();
		FiiNote note = start();
		newNote(note);
		// "more" > import menu > "*.pdf" (31)
		moreMenu(note, 7);
		popup().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		File pdf = file("Download/Trip.pdf", 1024);
		answer(note, 31, path(pdf));
		// the converter (3) writes the pages as pictures into the folder it is given
		ShadowActivity.IntentForResult convert = started(note);
		assertEquals(3, convert.requestCode);
		assertEquals("com.selrara.action.PDF2JPGS", convert.intent.getAction());
		assertEquals(pdf.getPath(), convert.intent.getStringExtra("PDF_PATH"));
		String[] pages = {convert.intent.getStringExtra("PDF2JPGS_PATH") + "1.jpg", convert.intent.getStringExtra("PDF2JPGS_PATH") + "2.jpg"};
		for (String page : pages)
			picture(page, 60, 80);
		shadowOf(note).receiveResult(convert.intent, Activity.RESULT_OK, new Intent().putExtra("PDF_PATH", pdf.getPath()).putExtra("PDF2JPGS_PATH", pages));
		waitFor(() -> NoteStorage.getNotesStore().listPaths("##Trip").length == 2);
		String[] notes = NoteStorage.getNotesStore().listPaths("##Trip");
		assertEquals(2, notes.length);
		assertTrue(NoteDocument.loadFromInfo(NoteStorage.getNotesStore().find(notes[0]), -1, false, false).body.hasImage());
	}

	@Test
	public void aPickedBackupIsRestored() throws Exception {
		FiiNote note = start();
		String name = newNote(note);
		note.editor.append("as it was");
		note.saveNote();
		File backups = new File(Environment.getExternalStorageDirectory(), "Backups");
		backups.mkdirs();
		BackupRestore.exportBackup(note, backups.getPath(), 1);
		waitFor(() -> backups.list().length > 0 && !ShadowAlertDialog.getLatestDialog().isShowing());
		note.editor.getText().replace(0, note.editor.length(), "changed since");
		note.saveNote();
		assertEquals("changed since", NoteDocument.loadFromInfo(NoteStorage.findNote(name, null), -1, false, false).text.toString());

		// the category panel's restore row > "from a file" picks the backup (19)
		LeftMenuPanel2.menuClickListener.onAction(note.editor, false);
		note.findViewById(R.id.webnote).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("*.zip", answer(note, 19, path(backups.listFiles()[0])).getStringExtra("EXTENSION"));
		waitFor(() -> "as it was".equals(NoteDocument.loadFromInfo(NoteStorage.findNote(name, null), -1, false, false).text.toString()));
		assertEquals("as it was", NoteDocument.loadFromInfo(NoteStorage.findNote(name, null), -1, false, false).text.toString());
	}

	@Test
	public void aPickedPictureBecomesANewNoteThatOpensAndIsCroppedFromItsMenu() throws Exception {
		FiiNote note = start();
		String name = newNote(note);
		File photo = picture("DCIM/beach.jpg", 64, 48);
		// "more" > import menu > "*.jpg..." > the last choice makes a note of a picture (48)
		moreMenu(note, 7);
		popup().performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		answer(note, 48, path(photo));
		// "imported as a new note": its OK opens that note, the picture its page
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitLoaded(note, name);
		assertTrue(!name.equals(note.getCurrentNote().fileName));
		assertEquals(64, AppSettings.currentNote.body.background.width);

		// its "more" menu now offers to crop the picture (64): turned, it takes the old one's place
		String picture = AppSettings.currentNote.body.background.suffix;
		moreMenu(note, 6);
		ShadowActivity.IntentForResult crop = started(note);
		assertEquals(64, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		buttons.getChildAt(0).performClick(); // "Rotate"
		buttons.getChildAt(1).performClick(); // "Crop"
		shadowOf(note).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitFor(() -> !picture.equals(AppSettings.currentNote.body.background.suffix));
		assertEquals(48, AppSettings.currentNote.body.background.width);
		assertTrue(!new File(AppSettings.currentNote.getAttachDir(), picture).exists());
	}

	@Test
	public void thePlayingAudioIsSavedToAChosenFolder() throws Exception {
		FiiNote note = start();
		newNote(note);
		File song = file("Music/song.mp3", 4096);
		note.editor.categoryController.insertAttachment(song, song.getName(), false, true);
		AttachmentSpan2 span = link(note, 4);
		File attached = new File(AppSettings.currentNote.getAttachDir(), span.content.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(attached.getPath()), new ShadowMediaPlayer.MediaInfo(61000, 0));
		span.onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		// the audio panel's share button asks the file dialog for a folder (63), which answers on
		// the intent it was started with
		ViewGroup panel = (ViewGroup) note.player.panel;
		panel.getChildAt(panel.getChildCount() - 1).performClick();
		ShadowActivity.IntentForResult pick = started(note);
		assertEquals(63, pick.requestCode);
		File saved = new File(Environment.getExternalStorageDirectory(), "Saved");
		saved.mkdirs();
		shadowOf(note).receiveResult(pick.intent, Activity.RESULT_OK, new Intent(pick.intent).putExtra("RESULT_PATH", saved.getPath()));
		waitFor(() -> saved.list().length > 0);
		assertEquals(Arrays.asList(attached.getName()), Arrays.asList(saved.list()));
		assertEquals(4096, saved.listFiles()[0].length());
	}

	/** "more" > import menu > "*.txt" > the choice at row, whose file dialog (requestCode) answers with text. */
	private void importText(FiiNote note, int row, int requestCode, File text) throws Exception {
		moreMenu(note, 7);
		popup().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
		answer(note, requestCode, path(text));
		// the charset dialog shows the text; its button takes it
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTextFileIsInsertedIntoTheNoteOrImportedAsANote() throws Exception {
		FiiNote note = start();
		newNote(note);
		File text = new File(Environment.getExternalStorageDirectory(), "Download/todo.txt");
		text.getParentFile().mkdirs();
		Files.write(text.toPath(), "call Ann\r\nbuy milk".getBytes(StandardCharsets.UTF_8));
		importText(note, 0, 11, text);
		assertEquals("call Ann\nbuy milk", note.editor.getText().toString());

		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		String folder = NoteStorage.stripFolder(AppSettings.currentFolder);
		int notes = store.listPaths(folder).length;
		importText(note, 1, 32, text);
		waitFor(() -> store.listPaths(folder).length > notes);
		String imported = store.listPaths(folder)[notes];
		assertEquals("call Ann\nbuy milk", NoteDocument.loadFromInfo(store.find(imported), -1, false, false).text.toString());
	}
}
