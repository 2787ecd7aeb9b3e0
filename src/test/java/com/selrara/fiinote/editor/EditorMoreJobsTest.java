package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Jobs of the editor beside its menus, each from FiiNote as the launcher starts it: lookups of a
 * selection, a file opened in another app, swiping to the next note, playing a video of the page
 * and pasting the latest screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMoreJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		AppSettings.nextEntry = AppSettings.previousEntry = null;
		AppSettings.loadedFileName = null;
		AppSettings.preloadedPage = null;
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app.getPackageName(), FiiNote.class.getName());
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitFor(() -> AppSettings.currentNote != null && note.getCurrentNote() != null);
		return note;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String newNote(FiiNote note) throws InterruptedException {
		String previous = AppSettings.currentNote == null ? null : AppSettings.currentNote.pageName;
		note.newNote();
		waitFor(() -> AppSettings.currentNote != null && !AppSettings.currentNote.pageName.equals(previous));
		return AppSettings.currentNote.pageName;
	}

	private ListView popup() {
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aSelectionIsLookedUpOnTheWebAndInWikipedia() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("Mount Everest is high");
		// a selection made with the handles ends in the selection bar, whose menu offers lookups
		note.editor.setSelection(0, 13);
		note.editor.textSelectionController.showContextMenu(note.editor, note.editor, true, 0, 13);
		note.selectionBar.okView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		popup().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog lookup = ShadowAlertDialog.getLatestAlertDialog();
		lookup.findViewById(R.id.clip_vertical).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("Mount Everest", web.getStringExtra("query"));
		lookup.findViewById(R.id.content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent wiki = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wiki.getAction());
		assertTrue(wiki.getDataString(), wiki.getDataString().endsWith(".wikipedia.org/wiki/Mount_Everest"));
	}

	@Test
	public void aFlingOnTheEditorSlidesInThePreviewOfTheNextNoteAndOpensIt() throws Exception {
		FiiNote note = start();
		String first = newNote(note);
		note.editor.append("first");
		String second = newNote(note);
		note.editor.append("second");
		note.loadPage(first, true, true, false);
		waitFor(() -> AppSettings.currentNote.pageName.equals(first));
		note.finishEdit(true); // reading mode, where a swipe changes the note
		// a fast swipe to the left across the page
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 5; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, 200, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 200, 0));
		// the page slides while frames are drawn, showing the next note, which then opens
		assertEquals(second, AppSettings.nextEntry.fileName);
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		String preview = null;
		for (int i = 0; i < 100 && !AppSettings.currentNote.pageName.equals(second); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			note.getWindow().getDecorView().draw(frame);
			if (preview == null)
				preview = AppSettings.loadedFileName;
			Thread.sleep(10); // the note is read on the loader's own thread
		}
		assertEquals(second, preview);
		assertEquals(note.dataCache.getPanelEdge(), note.dataCache.getScrollX());
		assertEquals(second, AppSettings.currentNote.pageName);
		assertEquals("second", note.editor.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPageDraggedAsideShowsTheNeighboursTextUnderTheFinger() throws Exception {
		FiiNote note = start();
		String first = newNote(note);
		note.editor.append("first");
		String second = newNote(note);
		note.editor.append("SECOND NOTE");
		String third = newNote(note);
		note.editor.append("third");
		// from the first note, dragged left: the next note shows on the right half
		note.loadPage(first, true, true, false);
		waitFor(() -> AppSettings.currentNote.pageName.equals(first));
		assertTrue(darkPixelsWhileDragged(note, -30, 180, 320) > 0);
		assertEquals(second, AppSettings.nextEntry.fileName);
		// from the third note, dragged right: the previous note shows on the left half
		note.loadPage(third, true, true, false);
		waitFor(() -> AppSettings.currentNote.pageName.equals(third));
		assertTrue(darkPixelsWhileDragged(note, 30, 5, 120) > 0);
		assertEquals(second, AppSettings.previousEntry.fileName);
	}

	@Test
	public void inReadingModeASlowDragOpensTheNoteDrawnUnderTheFinger() throws Exception {
		FiiNote note = start(); // the first note of the folder is open
		String first = AppSettings.currentNote.pageName;
		String second = newNote(note);
		note.editor.append("second");
		String third = newNote(note);
		note.editor.append("third");
		assertEquals(first, slowDragOpens(note, second, 25));
		assertEquals(third, slowDragOpens(note, second, -25));
	}

	/** From the named note in reading mode, drags the page slowly by eight steps of dx, holds and lets go: the note drawn beside the page is the one that opens. */
	private static String slowDragOpens(FiiNote note, String name, int dx) throws Exception {
		note.loadPage(name, true, true, false);
		waitFor(() -> AppSettings.currentNote.pageName.equals(name));
		note.finishEdit(true);
		View window = note.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		for (int i = 1; i <= 9; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, 160 + dx * Math.min(i, 8), 200, 0));
			// the previous note's preview over the page and the panel host's of the next, drawn
			// alone: the page draws behind the licence check
			note.previewView.draw(frame);
			note.dataCache.onDraw(frame);
		}
		String drawn = AppSettings.loadedFileName;
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 160 + dx * 8, 200, 0));
		// the page slides aside, then the note drawn is read on the loader's thread
		for (int i = 0; i < 300 && AppSettings.currentNote.pageName.equals(name); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			note.dataCache.computeScroll();
			Thread.sleep(10);
		}
		assertEquals(drawn, AppSettings.currentNote.pageName);
		return drawn;
	}

	/** Drags the page by five steps of dx with the finger kept down; counts dark pixels in [x0, x1) below the title bar. */
	private static int darkPixelsWhileDragged(FiiNote note, int dx, int x0, int x1) throws Exception {
		View window = note.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		int x = dx < 0 ? 280 : 40;
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 5; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i, 200, 0));
		Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		int dark = 0;
		for (int i = 0; i < 300 && dark == 0; i++) {
			// the finger trembles, so the page scrolls and redraws while the neighbour loads
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 + i, MotionEvent.ACTION_MOVE, x + dx * 5 + i % 2, 200, 0));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			window.draw(new Canvas(frame));
			for (int px = x0; px < Math.min(x1, window.getWidth()); px++)
				for (int y = 70; y < 150; y++)
					if ((frame.getPixel(px, y) & 0xff) < 0x60)
						dark++;
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_CANCEL, x + dx * 5, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return dark;
	}

	@Test
	public void thePagesCountReadsTheNotesPlaceInItsFolder() throws Exception {
		FiiNote note = start(); // the first note of the folder is open
		String second = newNote(note);
		String third = newNote(note);
		assertEquals("2 / 3", pageCount(note, second));
		assertEquals("3 /  + ", pageCount(note, third));
	}

	/** The page's count as its overlay draws it with the named note open in reading mode. */
	private static String pageCount(FiiNote note, String name) throws Exception {
		note.loadPage(name, true, true, false);
		waitFor(() -> AppSettings.currentNote.pageName.equals(name));
		note.finishEdit(true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		note.editor.toolbarOverlay.draw(canvas); // drawn here: the page draws behind the licence check
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			if (shadowOf(canvas).getDrawnTextEvent(i).text.contains(" / "))
				return shadowOf(canvas).getDrawnTextEvent(i).text;
		return null;
	}

	@Test
	public void inReadingModeTheEditButtonsQuickPanelTurnsToTypingAndTheTypedTextStays() throws Exception {
		FiiNote note = start();
		String name = newNote(note);
		note.editor.append("Hello");
		note.finishEdit(true);
		// the edit button at the page's foot, drawn here: the page draws behind the licence check
		note.editor.toolbarOverlay.draw(new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		note.editor.getLocationInWindow(at);
		float x = at[0] + note.editor.getWidth() - 27 * AppSettings.density, y = at[1] + note.editor.getHeight() - 27 * AppSettings.density;
		long t = SystemClock.uptimeMillis();
		View window = note.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView) ((ViewGroup) note.findViewById(R.id.quick_panel)).getChildAt(0);
		assertTrue(text.isShown() && text.getHeight() > 0);
		assertEquals("Text", text.getText().toString());
		text.performClick();
		assertEquals(1, note.editMode);
		note.editor.append(" world");
		newNote(note);
		note.loadPage(name, true, true, false);
		waitFor(() -> AppSettings.currentNote.pageName.equals(name));
		assertEquals("Hello world", note.editor.getText().toString());
	}

	@Test
	public void anOpenedVideoOfThePagePlaysOverIt() throws Exception {
		FiiNote note = start();
		newNote(note);
		File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		Files.write(clip.toPath(), new byte[4096]);
		note.selectionHandler.insertFile(clip, false, 0, -1, true, null);
		waitFor(() -> AppSettings.currentNote.body.hasImage());
		MediaElement video = (MediaElement) AppSettings.currentNote.body.head;
		// a tap on it shows its menu, whose "open" plays it in the view over the page
		note.showImageMenu(video);
		note.onContextItemSelected(new RoboMenuItem(41));
		VideoView view = (VideoView) ((ViewGroup) note.findViewById(R.id.video_root)).getChildAt(2);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(AppSettings.currentNote.getAttachDir() + MediaElement.extractPath(video.path2), shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		// back stops it and hides the view
		note.onBackPressed();
		assertEquals(View.INVISIBLE, view.getVisibility());
	}

	@Test
	public void theLatestScreenshotIsOfferedInThePasteMenuAndPastedAsAPicture() throws Exception {
		FiiNote note = start();
		newNote(note);
		File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/Screenshot_1.png");
		shot.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", shot);
		// the bottom toolbar's menu marks its paste row once it has looked for a screenshot
		note.editor.selectionToolbar.showPasteMenu();
		ListView menu = popup();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		int paste = menu.getAdapter().getCount() - 1;
		assertEquals("Paste!", menu.getAdapter().getItem(paste).toString());
		menu.performItemClick(null, paste, paste);
		waitFor(() -> AppSettings.currentNote.body.hasImage());
		MediaElement picture = (MediaElement) AppSettings.currentNote.body.head;
		assertEquals(64, picture.pathWidth);
		assertEquals(48, picture.pathHeight);
	}

	@Test
	public void aTappedFileLinkOpensTheFileInAnotherApp() throws Exception {
		FiiNote note = start();
		newNote(note);
		File minutes = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
		Files.write(minutes.toPath(), "minutes of the meeting".getBytes("UTF-8"));
		note.editor.categoryController.insertAttachment(minutes, minutes.getName(), false, false);
		waitFor(() -> note.editor.getText().getSpans(0, note.editor.length(), AttachmentSpan2.class).length > 0);
		note.editor.getText().getSpans(0, note.editor.length(), AttachmentSpan2.class)[0].onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File sent = new File(view.getData().getPath().substring("/root".length()));
		assertEquals("minutes of the meeting", new String(Files.readAllBytes(sent.toPath()), "UTF-8"));
	}
	@Test
	public void thePurchasePanelShowsItsButtonsAndIHavePaidFindsItUnpaid() throws Exception {
		FiiNote note = start();
		BillingDialog.showPayment(note, false);
		shadowOf(Looper.getMainLooper()).idle();
		// the offer with its pay button, later, retry and "I have paid"
		for (int id : new int[] {R.id.payment_message, R.id.payment_pay, R.id.payment_later, R.id.payment_retry, R.id.payment_close}) {
			TextView view = note.findViewById(id);
			assertTrue(String.valueOf(view), view.isShown() && view.getHeight() > 0 && view.getText().length() > 0);
		}
		// "I have paid" asks the server, which answers unpaid
		note.findViewById(R.id.payment_close).performClick();
		String notPaid = app.getString(2131296677);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(notPaid + "["));
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(notPaid + "["));
		assertTrue(AppSettings.unlicensed && !AppSettings.isPremium(note));
	}
}
