/*
 * Drives the editor's PDF export and import, the web viewer and link capture, the review of
 * recognised handwriting, and the pen popup inside Robolectric with native graphics, so that
 * bitmaps have real pixels to inspect. The Config installs the ShadowPdfDocument and
 * ShadowPdfRenderer shadows, and ShadowPageWebView gives the web view a fixed page size and real
 * layout bounds so that a page capture has something to draw. Async tasks run inline, and many
 * steps idle the main looper with short sleeps until a result dialog or file appears. Results are
 * checked in the outputs themselves: PDF bytes, decoded JPEGs, stored notes, and the editor text
 * including undo.
 */
package com.selrara.fiinote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.ShadowPdfDocument;
import com.selrara.fiinote.ShadowPdfRenderer;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.ImageBlock;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.colorpicker.ColorView;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.PendingReplacement;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wallet.univer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the editor opens for a note: the PDF export (its JPEG preview, then the PDF it writes and
 * shares), a pasted link's page in the web viewer captured into a note, the review of recognised
 * handwriting with a caption edit, and the pen popup's colour and size on the next stroke.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class, ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class, PdfWebDialogsTest.ShadowPageWebView.class})
public class PdfWebDialogsTest {
	// The application, used with the clipboard, popup-window and activity-check shadows.
	private Application app;

	/**
	 * Robolectric's web view holds no page and takes no frame: a loaded page's size, and the frame
	 * its dialog lays it out in, for the capture to take.
	 */
	@Implements(WebView.class)
	public static class ShadowPageWebView extends ShadowWebView {
		@Implementation
		protected int computeHorizontalScrollRange() {
			return 300;
		}

		@Implementation
		protected int computeVerticalScrollRange() {
			return 900;
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			return Shadow.directlyOn(realView, View.class, "setFrame", ClassParameter.from(int.class, left),
					ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Storage is not wiped before each test; tearDown clears the current note and folder
		// statics and resets storage with false.
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		// Runs every main-looper task that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The editor as the launcher starts it, with its fresh note shown. */
	private FiiNote start() throws Exception {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			idle();
			Thread.sleep(10);
		}
		return note;
	}

	// Counts a pixel as dark when its red channel is below 96; white is 255, so ink or the black
	// band is found, and the scan stops at the first hit.
	private static boolean hasDarkPixel(Bitmap bitmap) {
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (Color.red(bitmap.getPixel(x, y)) < 96)
					return true;
		return false;
	}

	@Test
	public void ctrlPPreviewsTheNoteThenWritesItToAPdfAndSharesIt() throws Exception {
		FiiNote note = start();
		StringBuilder text = new StringBuilder();
		// At 13 ruled lines a page, sixty lines need five pages: four full pages hold 52 lines and
		// the fifth holds the last 8.
		for (int i = 1; i <= 60; i++)
			text.append("Line ").append(i).append('\n');
		note.editor.append(text);
		note.saveNote();
		// Ctrl+P goes through the editor's key handling, as a pressed key would.
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P, 0, KeyEvent.META_CTRL_ON));
		idle();

		// the options dialog previews the note's first page as a picture
		AlertDialog options = latest();
		assertTrue(options.isShowing());
		// The preview is loaded into a WebView; its URL path carries a "/root" prefix that is
		// stripped to reach the image file.
		String preview = shadowOf((WebView) options.findViewById(R.id.abc_content_title)).getLastLoadedUrl();
		assertNotNull(preview);
		Bitmap page = BitmapFactory.decodeFile(Uri.parse(preview).getPath().substring("/root".length()));
		assertTrue(hasDarkPixel(page));

		// Confirming writes the PDF and starts a chooser that wraps the share intent.
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", share.getType());
		File pdf = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().substring("/root".length()));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets and can
		// slice the raw bytes.
		String content = new String(bytes, StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%PDF-"));
		// 13 ruled lines a page: the 60 lines fill five pages, the last one written too
		assertTrue(content.contains("/Count 5 "));
		// The last page's JPEG starts at the last FF D8 start-of-image marker and ends before
		// "\nendstream"; decoding that slice shows that the fifth page was written with ink.
		int lastPage = content.lastIndexOf("\u00ff\u00d8");
		assertTrue(hasDarkPixel(BitmapFactory.decodeByteArray(bytes, lastPage, content.indexOf("\nendstream", lastPage) - lastPage)));
	}

	/** A PDF of pages width x height points; page number dark gets a black band across its middle. */
	private static File pdf(String name, int dark, int... sizes) throws Exception {
		// Written under Download on external storage, from where the import's file dialog returns
		// the path.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		PdfDocument doc = new PdfDocument();
		// sizes holds width and height pairs, so pair i/2 is page i/2 + 1: (300, 400, 400, 300)
		// gives page 1 at 300x400 and page 2 at 400x300.
		for (int i = 0; i < sizes.length; i += 2) {
			PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(sizes[i], sizes[i + 1], i / 2 + 1).create());
			// The band covers y 100 to 200 across the full width; on a page 300 tall, the middle
			// row 150 falls inside it.
			if (i / 2 + 1 == dark)
				page.getCanvas().drawRect(0, 100, sizes[i], 200, new Paint());
			doc.finishPage(page);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			doc.writeTo(out);
		}
		doc.close();
		return file;
	}

	/** "more" > import menu > "*.pdf", whose file dialog (31) answers with file: the page range dialog. */
	private static AlertDialog importPdf(FiiNote note, File file) {
		long now = SystemClock.uptimeMillis();
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 7, 7);
		// Item 7 of the menu opens the import submenu, and item 2 of that submenu is the PDF
		// entry.
		idle();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(31, pick.requestCode);
		// The file dialog's answer is fed back with the path in RESULT_PATH; what opens next
		// depends on the converter setting.
		shadowOf(note).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
		idle();
		return latest();
	}

	@Test
	public void pdfPagesOfTheTypedRangeBecomeOneNotePictureEach() throws Exception {
		FiiNote note = start();
		// Pages are 300x400, 400x300 and 300x400, with page 2 dark, so the range 2 to 3 imports a
		// wide dark page and a tall light one.
		File file = pdf("plan.pdf", 2, 300, 400, 400, 300, 300, 400);
		AlertDialog range = importPdf(note, file);
		EditText first = range.findViewById(R.id.page_first);
		EditText last = range.findViewById(R.id.page_second);
		// all pages is chosen: the page fields open only with the range
		assertFalse(first.isEnabled());
		((RadioGroup) range.findViewById(R.id.pdf_page_extent)).getChildAt(1).performClick();
		// The second radio button picks the range, which enables both fields.
		assertTrue(first.isEnabled() && last.isEnabled());
		first.setText("2");
		last.setText("3");
		range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 300 rounds, about three seconds, until the latest dialog shows the success
		// message.
		for (int i = 0; i < 300 && !note.getString(R.string.suc_message).equals(String.valueOf(shadowOf(latest()).getMessage())); i++) {
			idle();
			Thread.sleep(10);
		}
		// "imported": its OK shows the folder named after the PDF, a note for each page
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button opens the imported folder through a fiinote_open URI.
		assertEquals("fiinote_open", shadowOf(note).getNextStartedActivity().getData().getScheme());
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		String[] pages = store.listPaths(NoteStorage.stripFolder(AppSettings.currentFolder));
		assertEquals(2, pages.length);
		int longSide = Math.max(note.getResources().getDisplayMetrics().widthPixels, note.getResources().getDisplayMetrics().heightPixels);
		for (String page : pages) {
			NoteDocument doc = NoteDocument.loadFromInfo(store.find(page), -1, false, false);
			ImageBlock picture = doc.body.background;
			Bitmap jpeg = BitmapFactory.decodeFile(new File(doc.getAttachDir(), picture.suffix).getPath());
			// drawn at least as large as the screen, the page's shape kept; page 2 is the wide one
			boolean wide = picture.width > picture.height;
			// The shape is kept within 0.01: 400/300 is about 1.33 for the wide page and 0.75 for
			// the tall one.
			assertEquals(wide ? 400 / 300f : 300 / 400f, picture.width / (float) picture.height, 0.01f);
			// The shorter side must reach the screen's longer side, whichever way the page is
			// turned.
			assertTrue(Math.min(picture.width, picture.height) >= longSide);
			// Only page 2 had the band, so only the wide picture has a dark center pixel.
			assertEquals(wide, Color.red(jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)) < 96);
		}
		// The temporary pdf folder is empty again once the import ends.
		assertEquals(0, new File(StoragePaths.getTempDir() + "pdf/").list().length);
	}

	/** The page boxes of the PDF that exportPdfFile writes of the notes named, in that order. */
	private static String pageBoxes(FiiNote note, String name, String... notes) throws Exception {
		File pdf = new File(Environment.getExternalStorageDirectory(), "Exports/" + name + ".pdf");
		pdf.getParentFile().mkdirs();
		AppSettings settings = AppSettings.get(note);
		// Options come from the saved settings, with pdfTransparent negated; the export finishes
		// asynchronously, so the file length is polled until it is nonzero.
		new PdfExporter().exportPdfFile(note, pdf.getParent(), name, null, notes, settings.pageSize, settings.pageOrientation,
				settings.exportWidth, settings.exportHeight, false, !settings.pdfTransparent, settings.pdfFitPage);
		for (int i = 0; i < 300 && pdf.length() == 0; i++) {
			idle();
			Thread.sleep(10);
		}
		StringBuilder boxes = new StringBuilder();
		// Each "/MediaBox " is followed by a bracketed box; keeping each part up to its first ']'
		// joins the boxes in file order.
		for (String part : new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).split("/MediaBox "))
			if (part.startsWith("["))
				boxes.append(part, 0, part.indexOf(']') + 1);
		return boxes.toString();
	}

	@Test
	public void aNoteAfterAPdfPagesNoteIsExportedOnItsOwnPageSize() throws Exception {
		FiiNote note = start();
		note.editor.append("plain page");
		note.saveNote();
		String plain = note.getCurrentNote().fileName;
		// The plain note exported alone gives the usual page box to compare against.
		String alone = pageBoxes(note, "alone", plain);
		importPdf(note, pdf("wide.pdf", 1, 400, 300)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 300 && !note.getString(R.string.suc_message).equals(String.valueOf(shadowOf(latest()).getMessage())); i++) {
			idle();
			Thread.sleep(10);
		}
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		String picture = NoteStorage.storeForPath(AppSettings.currentFolder).listPaths(NoteStorage.stripFolder(AppSettings.currentFolder))[0];
		String both = pageBoxes(note, "both", picture, plain);
		// the picture's page is its own size; the plain note's page that follows is the usual one
		assertFalse(both, both.startsWith(alone));
		// The picture's page comes first at its own size, so the joined boxes must not start with
		// the plain box but must end with it.
		assertTrue(both + " " + alone, both.endsWith(alone));
	}

	@Test
	public void aFileThatIsNoPdfIsReportedAndImportsNothing() throws Exception {
		FiiNote note = start();
		File file = new File(Environment.getExternalStorageDirectory(), "Download/notes.pdf");
		file.getParentFile().mkdirs();
		// A .pdf file that holds plain text: opening it fails, a toast reports it, and no temp
		// files remain.
		Files.write(file.toPath(), "plain text".getBytes(StandardCharsets.US_ASCII));
		importPdf(note, file).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(note.getString(R.string.failed_to_open_pdf), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(StoragePaths.getTempDir() + "pdf/").list().length);
	}

	@Test
	public void withTheOutsideConverterChosenButMissingItsInstallIsOffered() throws Exception {
		FiiNote note = start();
		AppSettings.get(note).useExternalPdfConverter = true;
		File file = pdf("plan.pdf", 0, 300, 400);
		// With activity checks on, no app resolves the converter intent, so the import shows the
		// install prompt; the checks are turned off again so that the store intent can start.
		shadowOf(app).checkActivities(true);
		AlertDialog install = importPdf(note, file);
		// The prompt's message is please_find_app with its %s filled in.
		assertEquals(note.getString(R.string.please_find_app).replace("%s", "FiiPDF"), shadowOf(install).getMessage().toString());
		shadowOf(app).checkActivities(false);
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=com.selrara.fiipdf"), shadowOf(note).getNextStartedActivity().getData());
	}

	// Depth-first search for a Button whose text equals label; it returns null when nothing
	// matches.
	private static Button button(View view, String label) {
		if (view instanceof Button && label.contentEquals(((Button) view).getText()))
			return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (button(((ViewGroup) view).getChildAt(i), label) != null)
				return button(((ViewGroup) view).getChildAt(i), label);
		return null;
	}

	@Test
	public void aPastedLinkShowsItsPageWhoseCaptureBecomesANotePictureWithTheLink() throws Exception {
		FiiNote note = start();
		String url = AppSettings.serverUrl + "/index.jsp";
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
		// With a link on the clipboard, Ctrl+V opens the link prompt, prefilled with the URL.
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
		idle();
		// the link prompt's download fetches it from the server: a web page opens in the viewer
		AlertDialog prompt = latest();
		EditText field = prompt.findViewById(R.id.input_field);
		// The field's parent holds exactly two children, so the prompt shows only the field that
		// its callbacks read.
		assertEquals(url, field.getText().toString());
		// the prompt shows the one field its callbacks read
		assertEquals(2, ((ViewGroup) field.getParent()).getChildCount());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog web = latest();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.custom)).getChildAt(0);
		// Robolectric loads no page, so the title and full progress are reported by calling the
		// chrome client directly.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// as the loaded page reports its title, the viewer's title shows it
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "FiiNote");
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals("FiiNote", ((TextView) web.findViewById(R.id.title_text)).getText().toString());

		// its capture button draws the whole page into a picture for the cropper, with the link
		web.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The capture runs after a delay, so the looper is advanced by 200 ms instead of only
		// idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(web.isShowing());
		Intent crop = shadowOf(note).getNextStartedActivity();
		assertEquals(url, crop.getStringExtra("CROP_URL"));
		// 900 is the vertical range from ShadowPageWebView, so the whole page was drawn and not
		// just the visible frame.
		assertEquals(900, BitmapFactory.decodeFile(crop.getStringExtra("CROP_PATH")).getHeight());

		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		button(cropper.getWindow().getDecorView(), "Crop").performClick();
		// The cropper's result is handed to the editor under request code 44, as a returning
		// activity's result would be.
		note.onActivityResult(44, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		idle();
		// the picture is imported as a note named after the page, which the result's OK opens
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Uri open = shadowOf(note).getNextStartedActivity().getData();
		assertEquals("fiinote_open", open.getScheme());
		// The URI host is the new note's name, looked up across storage.
		NoteDocument imported = NoteDocument.loadFromInfo(NoteStorage.findNote(open.getHost(), null, false), -1, false, false);
		assertEquals("FiiNote", imported.title);
		// The link is kept twice: as the content of an AttachmentSpan2, and at the end of the
		// picture's path2 after "::".
		assertEquals(url, imported.text.getSpans(0, imported.text.length(), AttachmentSpan2.class)[0].content.toString());
		MediaElement picture = (MediaElement) imported.text.getSpans(0, imported.text.length(), AttachmentSpan.class)[0].content;
		assertTrue(picture.path2, picture.path2.endsWith("::" + url));
		assertTrue(new File(imported.getAttachDir(), MediaElement.extractPath(picture.path2)).isFile());
	}

	/** The text view of a dialog's own content, the way ReplacePreviewDialog and EditCaptionDialog set it. */
	private static TextView content(AlertDialog dialog) {
		// The custom frame holds a container whose first child is the text view.
		return (TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void recognisedInkIsReviewedOneCaptionEditedAndBothReplaceTheInkInOneUndoStep() throws Exception {
		FiiNote note = start();
		// two runs of handwriting, each glyph an object character, as the recognition found them
		note.editor.append("ab \ufffc\ufffc cd \ufffc\ufffc\ufffc ef");
		// Object characters sit at 3-4 and 9-11, so the replacements cover [3, 5) and [9, 12);
		// each gets its recognised text below.
		LinkedList<PendingReplacement> found = new LinkedList<PendingReplacement>();
		found.add(new PendingReplacement("{}", 3, 5));
		found.add(new PendingReplacement("{}", 9, 12));
		found.get(0).text = "one";
		// "tvo" is a misreading that the caption edit corrects.
		found.get(1).text = "tvo";
		new ReplacePreviewDialog(note, note.editor, found, 0, note.editor.length()).show();
		AlertDialog preview = latest();
		Spanned shown = (Spanned) content(preview).getText();
		assertEquals("ab one cd tvo ef", shown.toString());

		// a tap on the second result opens its caption for editing; OK brings the review back
		shown.getSpans(0, shown.length(), ClickableSpan.class)[1].onClick(content(preview));
		// Each result is a ClickableSpan in the preview; index 1 is the second run.
		AlertDialog caption = latest();
		EditText field = (EditText) content(caption);
		// at the default text scale the caption is 15 px high
		assertEquals(15, field.getTextSize(), 0.01f);
		// Replaces the last three characters, "tvo", with "two".
		field.getText().replace(field.length() - 3, field.length(), "two");
		caption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog review = latest();
		assertEquals("ab one cd two ef", content(review).getText().toString());

		// Applying the review replaces both runs; one Ctrl+Z then restores every object character,
		// so both edits form one undo step.
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("ab one cd two ef", note.editor.getText().toString());
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON));
		idle();
		assertEquals("ab \ufffc\ufffc cd \ufffc\ufffc\ufffc ef", note.editor.getText().toString());
	}

	/** A finger drawn across the page from (x, y) to (x + 60, y + 30). */
	private static CurveShape stroke(FiiNote note, float x, float y) {
		// Down, a move halfway and an up 20 ms apart; the body's tail is returned as the stroke
		// just drawn.
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 30, y + 15, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 60, y + 30, 0));
		idle();
		return (CurveShape) AppSettings.currentNote.body.tail;
	}

	@Test
	public void unpaidThePenPopupsSecondPenShowsThePriceAndIsNotKept() throws Exception {
		FiiNote note = start();
		note.applyTool();
		// The pen style is read first so that the test can show the unpaid pick leaves it
		// unchanged.
		int style = note.getColorPalette().getPenStyle();
		note.popupMenu.showPopup(note.topMenu.scrollView, 0f);
		idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View pen = popup.getContentView().findViewWithTag("75");
		long now = SystemClock.uptimeMillis();
		// Center of the pen in its parent's coordinates; the touches go to the parent so that its
		// own touch handling picks the pen.
		float x = pen.getLeft() + pen.getWidth() / 2f, y = pen.getTop() + pen.getHeight() / 2f;
		((View) pen.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		((View) pen.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// without the key app the price shows; its Buy asks to sign in first
		shadowOf(app).checkActivities(true);
		popup.dismiss();
		idle();
		AlertDialog price = latest();
		assertEquals(DialogUtils.getPriceText(note), shadowOf(price).getMessage().toString());
		// The style is unchanged, so the picked pen was not kept.
		assertEquals(style, note.getColorPalette().getPenStyle());
		price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// SCTV is expected in the sign-in dialog that Buy opens.
		assertNotNull(latest().findViewById(R.id.SCTV));
		assertFalse(AppSettings.isPremium(note));
	}

	@Test
	public void theColourAndSizePickedInThePenPopupDrawTheNextStrokeAndAreSavedWithIt() throws Exception {
		FiiNote note = start();
		note.applyTool();

		// as a second tap on the toolbar's pen does
		note.popupMenu.showPopup(note.topMenu.scrollView, 0f);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The colour swatches are the children of submenuarrow; index 3 is the fourth swatch.
		ViewGroup colours = popup.getContentView().findViewById(R.id.submenuarrow);
		ColorView swatch = (ColorView) colours.getChildAt(3);
		swatch.performClick();
		SeekBar size = popup.getContentView().findViewById(R.id.alpha_seekbar);
		// Twenty right-arrow presses raise the size bar; the check below uses the progress read
		// back instead of an assumed step count.
		for (int i = 0; i < 20; i++)
			size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		popup.dismiss();
		idle();

		CurveShape drawn = stroke(note, 40, 220);
		// Only the RGB bits are compared; alpha is masked off.
		assertEquals(swatch.getColor() & 0xFFFFFF, drawn.color & 0xFFFFFF);
		// the bar's 50 steps span the pen's widths
		ColorItem pen = (ColorItem) ColorRegistry.ColorPickerBinder.get(1);
		// Width = minWidth + progress × (maxWidth − minWidth) / 50, so progress 25 lands at about
		// the middle of the pen's range.
		assertEquals(pen.minWidth + size.getProgress() * (pen.maxWidth - pen.minWidth) / 50, drawn.strokeWidth, 0.01f);
		note.saveNote();
		NoteDocument saved = NoteDocument.loadFromInfo(note.getCurrentNote(), -1, false, false);
		assertEquals(drawn.color, ((CurveShape) saved.body.tail).color);
		// Widths are compared after truncation to int.
		assertEquals((int) drawn.strokeWidth, (int) ((CurveShape) saved.body.tail).strokeWidth);
	}
}
