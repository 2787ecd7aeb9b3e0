/*
 * Exercises BrowserActivity's export, rename, import, backup and restore paths. Each test starts
 * with one note, Milk, saved in Work and checked in selection mode. Most tests skip the file
 * picker by calling onActivityResult with a request code and a RESULT_PATH extra, then read the
 * files written or the notes stored. Others click menus by position up to where the picker would
 * open, and assert on that request. AsyncTask runs inline and idle() drains the main looper, so
 * each step's dialogs are already showing when the next line looks them up.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.ItemMenuAdapter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.file.FileDialog;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.restore.BackupRestore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * Export and rename of checked notes in the note list, as its menus run them, and the files other
 * apps and the file picker hand back to the list (imports, backup and restore).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserExportTest {

	private Context context;
	private NoteDocument milk;
	private BrowserActivity activity;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
		assertTrue(NoteStorage.getNotesStore().create(context, "##Work", 0xFF336699, null));
		milk = new NoteDocument("##notes/##Work", null, null, null);
		milk.setTitle("Milk");
		milk.text = new FiiSpannableStringBuilder("Milk text\n");
		milk.createdAt = System.currentTimeMillis();
		milk.dirtyText = true;
		assertTrue(milk.saveNote(context, false, false, true));
		AppSettings.setCurrentFolder("##notes/##Work");
		activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(context, BrowserActivity.class)).setup().get();
		idle();
		activity.enterSelectionMode();
		// Milk stays checked for every test. Tests that use the plain list menu leave selection
		// mode first.
		activity.adapter.checked[activity.adapter.indexOf(milk.pageName)] = true;
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		// Cleared because one import test switches the current folder to unfiled.
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file picker's answer for an export request: the chosen folder. */
	private File exportTo(int requestCode) throws Exception {
		// Each call uses a new temp directory that must end up with exactly one file. That file is
		// returned, so several exports in one test do not see each other's output.
		File dir = Files.createTempDirectory("export").toFile();
		activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		idle();
		File[] files = dir.listFiles();
		assertNotNull(files);
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void exportingTheCheckedNoteWritesANotzArchiveAndAnHtmlFile() throws Exception {
		File notz = exportTo(23);
		assertTrue(notz.getName().endsWith(".notz"));
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(notz)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				entries.add(entry.getName());
			}
		}
		// The archive's entry names include the note's stored fileName.
		assertTrue(entries.toString(), entries.toString().contains(NoteStorage.findNote(milk.pageName, null, false).fileName));

		// Request 24 writes HTML here. The next test shows it writes .txt instead when
		// exportFitPage is false.
		File html = exportTo(24);
		assertTrue(html.getName().endsWith(".html"));
		assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("Milk text"));
	}

	/** The latest dialog, an input dialog whose field holds the file name: renamed to name, OK. */
	private static AlertDialog renameTo(String name) {
		// The field holds the proposed file name. With name null the name is kept as it is, and
		// the dialog shown after OK, the share dialog, is returned.
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = rename.findViewById(2131165353);
		if (name != null)
			field.setText(name);
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void textAndHtmlExportsShowTheirFileInTheRenameThenTheShareDialog() throws Exception {
		for (boolean asHtml : new boolean[] {false, true}) {
			// exportFitPage chooses the format, so the export is .txt when false and .html when
			// true.
			AppSettings.get(context).exportFitPage = asHtml;
			File file = exportTo(24);
			assertTrue(file.getName(), file.getName().endsWith(asHtml ? ".html" : ".txt"));
			// The rename field starts with the whole exported file name, extension included.
			assertEquals(file.getName(), ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(2131165353)).getText().toString());
			AlertDialog share = renameTo(null);
			// The share dialog's message is file_saved_to with %s replaced by the file's absolute
			// path.
			assertEquals(context.getString(R.string.file_saved_to).replace("%s", file.getAbsolutePath()), shadowOf(share).getMessage().toString());
		}
	}

	@Test
	public void aRenamedExportIsTheFileTheShareSends() throws Exception {
		File file = exportTo(24);
		// Renaming keeps the extension: the new name is Renamed plus the old name from its last
		// dot onward.
		File renamed = new File(file.getParentFile(), "Renamed" + file.getName().substring(file.getName().lastIndexOf('.')));
		// The negative button of the share dialog that follows the rename sends the file.
		renameTo("Renamed").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(renamed.exists());
		// The started intent wraps the send in EXTRA_INTENT, as a chooser does. Its stream is the
		// content URI of the renamed file.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(FileUtils.getUriForFile(activity, renamed), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static void pick(int index) {
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(menu).performItemClick(index);
		idle();
	}

	/** The export's options dialog is confirmed; the list asks the file picker for a folder. */
	private void confirmOptions(AlertDialog options, int requestCode) {
		// Confirming the options must lead to a picker request with this code.
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertPicker(requestCode);
	}

	private void assertPicker(int requestCode) {
		// Checks that FileDialog was started for a result with this code. The same start is also
		// taken off the plain started-activity queue, so a later getNextStartedActivity does not
		// return it.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileDialog.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(requestCode, picker.requestCode);
		shadowOf(activity).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exportingTheCheckedNoteAsAnImageWritesThePictureItsOptionsPreviewed() throws Exception {
		// the share menu of the checked notes (left menu), its export formats, JPG/PNG
		ItemMenuAdapter.showShareMenu(activity, activity.selectionMenuButton);
		// The first pick chooses the export formats entry and the second picks JPG/PNG.
		pick(1);
		pick(2);
		// the options dialog: transparent PNG in place of JPG; its preview follows
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Changing the option writes a fresh preview into the temp import directory, a single PNG
		// file.
		options.findViewById(R.id.left_bottom_drop_shadow).performClick();
		idle();
		File[] previews = new File(StoragePaths.getTempFile(), "import").listFiles();
		assertEquals(1, previews.length);
		assertTrue(previews[0].getName().endsWith(".png"));
		// The preview is decoded before confirming, so the exported image can be compared with
		// what the dialog showed.
		Bitmap preview = BitmapFactory.decodeFile(previews[0].getPath());
		confirmOptions(options, 26);
		File image = exportTo(26);
		// The image is named after the note's title.
		assertEquals("Milk.png", image.getName());
		Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
		// Counts opaque dark pixels, with alpha above 128 and luminance below 0.3. More than 100
		// of them shows text was drawn, not a blank image. sameAs then compares every pixel with
		// the preview.
		int dark = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (Color.alpha(bitmap.getPixel(x, y)) > 128 && Color.luminance(bitmap.getPixel(x, y)) < 0.3f)
					dark++;
		assertTrue("the note's text is drawn", dark > 100);
		// as the dialog showed it
		assertTrue(preview.sameAs(bitmap));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exportingTheCheckedNoteAsPdfRendersItsPagesThenAsksForTheFolder() throws Exception {
		ItemMenuAdapter.showShareMenu(activity, activity.selectionMenuButton);
		pick(1);
		pick(1);
		// Rendering leaves one page image per page in the temp import directory, named after the
		// note. Milk fits on one page.
		File[] pages = new File(StoragePaths.getTempFile(), "import").listFiles();
		assertEquals(1, pages.length);
		assertTrue(pages[0].getName().startsWith("Milk"));
		// the PDF itself is written by the platform's PdfDocument, which Robolectric lacks
		confirmOptions(ShadowAlertDialog.getLatestAlertDialog(), 25);
	}

	/** The file picker's answer for an import request: the chosen file. */
	private void importFrom(int requestCode, File file) {
		// The import counterpart of exportTo: the chosen file's path goes in as RESULT_PATH.
		activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
		idle();
	}

	@Test
	public void importingATextFileFromTheMenuMakesANoteOfIt() throws Exception {
		// The text file is written under the fiinote directory, the place the picker answer points
		// to.
		File file = new File(StoragePaths.getFiinoteDir(), "eggs.txt");
		Files.write(file.toPath(), "Eggs\nsix of them\n".getBytes(StandardCharsets.UTF_8));
		// The list menu is used here, so selection mode is left first.
		activity.exitSelectionMode();
		// the list's menu, its import entry, the text row, one file
		activity.onButtonClick(activity.findViewById(2131165747));
		// Picks the import entry of the list menu, then its text row.
		pick(5);
		pick(1);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0);
		idle();
		assertPicker(32);
		// The picker is skipped by answering request 32 with the file.
		importFrom(32, file);
		// its charset
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// a single file lands in the unfiled folder; the result dialog opens its note
		String[] unfiled = NoteStorage.getNotesStore().listPaths("##unfiled");
		// A single imported file goes to the unfiled folder, so exactly one note is there.
		assertEquals(1, unfiled.length);
		NoteDocument eggs = NoteDocument.loadFromInfo(NoteStorage.findNote(unfiled[0], null, false), -1, false, false);
		assertEquals("Eggs\nsix of them\n", eggs.text.toString());
		// The negative button of the result dialog opens the new note. The list starts it with a
		// fiinote_open URI and switches the current folder to unfiled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("fiinote_open://" + unfiled[0], open.getDataString());
		assertEquals("##notes/##unfiled", AppSettings.currentFolder);
	}

	@Test
	public void aNotzArchiveImportedIntoAnotherFolderGivesBackTheNote() throws Exception {
		assertTrue(NoteStorage.getNotesStore().create(context, "##Home", 0, null));
		File notz = exportTo(23);
		// Request 30 imports the .notz archive written a line above.
		importFrom(30, notz);
		// the folder chooser, then the confirmation
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		int home = -1;
		// Finds Home's row by comparing each item of the chooser with the folder path.
		for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++)
			if ("##notes/##Home".equals(chooser.getListView().getAdapter().getItem(i)))
				home = i;
		shadowOf(chooser).clickOnItem(home);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String[] imported = NoteStorage.getNotesStore().listPaths("##Home");
		assertEquals(1, imported.length);
		NoteEntry entry = NoteStorage.findNote(imported[0], null, false);
		assertEquals("##notes/##Home", entry.folder);
		NoteDocument copy = NoteDocument.loadFromInfo(entry, -1, false, false);
		assertEquals("Milk", copy.title);
		assertEquals("Milk text\n", copy.text.toString());
	}

	@Test
	public void importingAFolderOfPicturesMakesAFolderWithANotePerPicture() throws Exception {
		File trip = new File(StoragePaths.getFiinoteDir(), "Trip");
		trip.mkdirs();
		// notes.txt also holds PNG data, yet only two notes result, so files are chosen by their
		// name, not their content.
		for (String name : new String[]{"beach.png", "hill.png", "notes.txt"}) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(trip, name));
		}
		// A folder import creates a folder named after the source directory, Trip, with a note per
		// picture.
		importFrom(33, trip);
		String[] pictures = NoteStorage.getNotesStore().listPaths("##Trip");
		assertEquals(2, pictures.length);
		for (String page : pictures) {
			NoteEntry entry = NoteStorage.findNote(page, null, false);
			assertEquals("##notes/##Trip", entry.folder);
			// Each picture note has exactly one file in its attachment directory.
			assertEquals(1, new File(NoteDocument.buildAttachDir(entry.folder, entry.fileName)).list().length);
		}

		// one picture goes through the cropper into the unfiled folder
		importFrom(33, new File(trip, "beach.png"));
		// A single picture goes through the cropper first, started for result 62.
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(62, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick(); // "Crop"
		// The cropper's result is handed back under 62. The cropped picture becomes one note in
		// the unfiled folder.
		activity.onActivityResult(62, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		idle();
		assertEquals(1, NoteStorage.getNotesStore().listPaths("##unfiled").length);
	}

	@Test
	public void pagesOfAPdfFromThePdfConverterBecomeAFolderNamedAfterIt() throws Exception {
		File pages = new File(StoragePaths.getFiinoteDir(), "pdf");
		pages.mkdirs();
		String[] images = {new File(pages, "1.jpg").getPath(), new File(pages, "2.jpg").getPath()};
		for (String image : images) {
			ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(image));
		}
		// Request 3 takes the PDF path and its page images. The folder is named after the PDF's
		// base name, Report, and holds a note per page.
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("PDF_PATH", "/sdcard/Report.pdf").putExtra("PDF2JPGS_PATH", images));
		idle();
		assertEquals(2, NoteStorage.getNotesStore().listPaths("##Report").length);
	}

	@Test
	public void aBackupMadeFromTheListIsRestoredFromIt() throws Exception {
		// notes and templates (22) into a chosen folder, then a note added after it
		File backup = exportTo(22);
		// The backup file's name starts with notes+tpl and ends with .b.zip.
		assertTrue(backup.getName(), backup.getName().startsWith("notes+tpl") && backup.getName().endsWith(".b.zip"));
		// Bread is added after the backup and must be gone after the restore.
		NoteDocument bread = new NoteDocument("##notes/##Work", null, null, null);
		bread.setTitle("Bread");
		bread.text = new FiiSpannableStringBuilder("Bread text\n");
		bread.dirtyText = true;
		assertTrue(bread.saveNote(context, false, false, true));

		// the restore takes the notes back to the backup's and restarts the app
		importFrom(19, backup);
		// Restoring ends by starting FiiNote again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(FiiNote.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		BackupRestore.restored = false;
		NoteStorage.resetStorage(false);
		NoteStorage.initStorage(context, true);
		// Once storage is re-read from disk, Work holds milk alone, as it did when the backup was
		// made.
		assertEquals(Arrays.asList(milk.pageName), Arrays.asList(NoteStorage.getNotesStore().listPaths("##Work")));
	}

	@Test
	public void renamingTheCheckedNoteThroughItsDialogChangesItsTitle() {
		// the menu of the checked notes; for one note its last entry is rename
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The last row is clicked by count minus one, so the index follows however many entries
		// the menu has for one note.
		shadowOf(menu).performItemClick(menu.getAdapter().getCount() - 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = dialog.findViewById(2131165353);
		// The field starts with the current title.
		assertEquals("Milk", field.getText().toString());
		field.setText("Oat milk");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Oat milk", NoteStorage.getNotesStore().find(milk.pageName).getLabel(false));
		// The new title is in both the store's entry and the document loaded again from storage.
		assertEquals("Oat milk", NoteDocument.loadFromInfo(NoteStorage.findNote(milk.pageName, null, false), -1, false, false).title);
	}
}
