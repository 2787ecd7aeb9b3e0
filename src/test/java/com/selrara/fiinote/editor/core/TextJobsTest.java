package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.calc.CalcPadView;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.topmenu.SplitActionBar;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AlignmentSpan2;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BulletSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HeadingSpan;
import com.selrara.fiinote.text.NumberingSpan;
import com.selrara.fiinote.text.ScriptPositionSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The editor's text jobs on a note opened in FiiNote as the launcher starts it: the key shortcuts
 * EditorJobsTest and FiiNoteTest do not take, the formatting menus of the title bar, the lines of
 * a list note, the menu of a tapped link, an attached file, and the calc pad.
 */
@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {

	private ActivityController<FiiNote> controller;
	private FiiNote note;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		start();
		note.newNote();
		waitLoaded(note.getCurrentNote().fileName);
	}

	/** FiiNote as the launcher starts it, with the note it opens loaded. */
	private void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app.getPackageName(), FiiNote.class.getName());
		controller = Robolectric.buildActivity(FiiNote.class, intent).setup();
		note = controller.get();
		waitLoaded(null);
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
		AppSettings.zoomLevel = 100;
		AppSettings.alignment = Layout.Alignment.ALIGN_NORMAL;
	}

	/** Idles the main looper until the loader thread has shown a note other than previous. */
	private void waitLoaded(String previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private void key(int keyCode, int meta) {
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ctrlShortcutsStyleSaveAndExportAndFunctionAndArrowKeysAct() throws Exception {
		note.editor.append("one two three four");
		String name = note.getCurrentNote().fileName;
		note.editor.setSelection(4, 7);
		key(KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON);
		note.editor.setSelection(8, 13);
		key(KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON);
		note.editor.setSelection(14, 18);
		key(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON);
		Spanned text = note.editor.getText();
		only(text, HeadingSpan.class, 4, 7);
		only(text, FiiUnderlineSpan.class, 8, 13);
		only(text, FiiStrikethroughSpan.class, 14, 18);

		// Ctrl+S writes the note, whose file then holds the text
		key(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON);
		NoteEntry entry = NoteStorage.findNote(name, null, false);
		assertEquals("one two three four", NoteDocument.loadFromInfo(entry, -1, false, false).text.toString());

		// Ctrl+F, F2 and F3 open the title editor; F5 draws the page again
		for (int keyCode : new int[] {KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3}) {
			key(keyCode, keyCode == KeyEvent.KEYCODE_F ? KeyEvent.META_CTRL_ON : 0);
			assertTrue(note.finder.isShowing());
			note.finder.hideAndCommit(false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertFalse(note.finder.isShowing());
		}
		shadowOf(note.editor).clearWasInvalidated();
		key(KeyEvent.KEYCODE_F5, 0);
		assertTrue(shadowOf(note.editor).wasInvalidated());

		// Ctrl+P renders the note for its PDF options
		key(KeyEvent.KEYCODE_P, KeyEvent.META_CTRL_ON);
		for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.date) == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// in page mode the arrow keys turn the pages
		NoteDocument.applyDisplayMode(note, 1);
		PageBar bar = note.editor.pageBar;
		bar.show();
		bar.addPage();
		bar.addPage();
		note.findViewById(R.id.page_mode_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, note.editMode);
		bar.firstPage();
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		assertEquals(1, bar.selectedIndex);
		key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		assertEquals(0, bar.selectedIndex);
	}

	/** Clicks view, then the button id of the popup it opened. */
	private void pick(View view, int id) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void formatsFromTheTitleBarMenusAreSavedWithTheNoteAndReadBack() throws Exception {
		note.editor.append("Title line\nbody text here");
		MenuScrollView bar = note.topMenu.scrollView;
		// the style cube's size step 1.5 and its superscript, the centre of the align icon
		note.editor.setSelection(0, 5);
		shadowOf(Looper.getMainLooper()).idle();
		pick(bar.fillCube, R.id.editor_tab_h6);
		note.editor.setSelection(6, 10);
		shadowOf(Looper.getMainLooper()).idle();
		pick(bar.fillCube, R.id.redo);
		pick(bar.alignIcon, R.id.center);
		// a colour cube other than the chosen one colours the selection
		note.editor.setSelection(11, 15);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup cubes = (ViewGroup) bar.fillCube.getParent();
		ColorCubeView cube = (ColorCubeView) cubes.getChildAt(cubes.getChildCount() - 1);
		cube.performClick();
		int colour = note.brushPrefs.getColorAt(cube.getHue());

		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);
		start();
		Spanned text = note.editor.getText();
		assertEquals("Title line\nbody text here", text.toString());
		FontScaleSpan scale = only(text, FontScaleSpan.class, 0, 5);
		assertEquals(150, scale.getPercent());
		assertEquals(1, only(text, ScriptPositionSpan.class, 6, 10).mode);
		// the first line centred, the next one as it was
		assertEquals(Layout.Alignment.ALIGN_CENTER, text.getSpans(0, 1, AlignmentSpan2.class)[0].getAlignment());
		assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getSpans(12, 13, AlignmentSpan2.class)[0].getAlignment());
		assertEquals(colour, only(text, TextColorSpan.class, 11, 15).color);
	}

	@Test
	public void aligningTheMiddleParagraphLeavesTheOthersAsTheyWere() throws Exception {
		note.editor.append("one\ntwo\nthree");
		MenuScrollView bar = note.topMenu.scrollView;
		note.editor.setSelection(0, 13);
		shadowOf(Looper.getMainLooper()).idle();
		pick(bar.alignIcon, R.id.center);
		note.editor.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		pick(bar.alignIcon, R.id.right);

		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);
		start();
		Spanned text = note.editor.getText();
		assertEquals("one\ntwo\nthree", text.toString());
		assertEquals(Layout.Alignment.ALIGN_CENTER, text.getSpans(0, 1, AlignmentSpan2.class)[0].getAlignment());
		AlignmentSpan2[] two = text.getSpans(4, 8, AlignmentSpan2.class);
		assertEquals(Layout.Alignment.ALIGN_OPPOSITE, two[two.length - 1].getAlignment());
		assertEquals(Layout.Alignment.ALIGN_CENTER, text.getSpans(9, 10, AlignmentSpan2.class)[0].getAlignment());
	}

	@Test
	public void listMarksFromTheInsertPanelAreSavedWithTheNoteAndReadBack() throws Exception {
		note.editor.append("milk");
		// the insert panel as the editor toolbar's insert key opens it: a dot, then a number
		for (int id : new int[] {R.id.list_item, R.id.message}) {
			note.dataCache.showPanel(R.layout.itemtype, true, true, null);
			new LeftMenu(note);
			note.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		String typed = note.editor.getText().toString();

		controller.pause().stop().destroy();
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);
		start();
		Spanned text = note.editor.getText();
		assertEquals(typed, text.toString());
		int dot = typed.indexOf('\ufffc');
		only(text, BulletSpan.class, dot, dot + 1);
		NumberingSpan number = only(text, NumberingSpan.class, dot + 1, dot + 2);
		assertEquals(1, number.style);
		assertEquals(1, number.number);
	}

	/** The centre of the selection handle, which Editor.onDraw places as it draws the page. */
	private int[] placeHandle() throws Exception {
		Canvas canvas = new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888));
		note.editor.selectionHandle.draw(canvas, note.editor.getScrollX() * note.editor.zoom, note.editor.getScrollY() * note.editor.zoom,
				AppSettings.currentNote.scaleFactor(note.getContentWidth()));
		int[] at = new int[2];
		String[] names = { "handleCenterX", "handleCenterY" };
		for (int i = 0; i < 2; i++) {
			Field f = SelectionHandle.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			at[i] = f.getInt(note.editor.selectionHandle);
		}
		return at;
	}

	@Test
	public void theHandleDraggedFromTheSelectionMagnifiesItsTextAndLeavesItLarger() throws Exception {
		note.editor.append("small big small");
		note.editor.setSelection(6, 9);
		shadowOf(Looper.getMainLooper()).idle();
		int[] h = placeHandle();
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, h[0], h[1], 0));
		// half as far again from the selection: the loupe shows it larger while the finger is down
		Field pivot = SelectionHandle.class.getDeclaredField("pivotX");
		pivot.setAccessible(true);
		float px = pivot.getFloat(note.editor.selectionHandle) * note.editor.zoom + 14 * AppSettings.density - note.editor.getScrollX() * note.editor.zoom;
		pivot = SelectionHandle.class.getDeclaredField("pivotY");
		pivot.setAccessible(true);
		float py = pivot.getFloat(note.editor.selectionHandle) * note.editor.zoom - note.editor.getScrollY() * note.editor.zoom;
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, px + (h[0] - px) * 1.5F, py + (h[1] - py) * 1.5F, 0));
		assertTrue(note.editor.magnifier.active);
		int shown = Math.round(note.editor.magnifier.scale * 100);
		assertEquals(150, shown, 2);
		// letting go sizes the selected words so
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, px + (h[0] - px) * 1.5F, py + (h[1] - py) * 1.5F, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(note.editor.magnifier.active);
		assertEquals(shown, only(note.editor.getText(), FontScaleSpan.class, 6, 9).getPercent());
	}

	/** The one span of kind in text, which must cover start..end. */
	private static <T> T only(Spanned text, Class<T> kind, int start, int end) {
		T[] spans = text.getSpans(0, text.length(), kind);
		assertEquals(kind.getSimpleName(), 1, spans.length);
		assertEquals(start, text.getSpanStart(spans[0]));
		assertEquals(end, text.getSpanEnd(spans[0]));
		return spans[0];
	}

	/** A finger down and up at x, y in the editor. */
	private void tapAt(float x, float y) {
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A button of the popup the last line selection showed. */
	private void popupButton(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The note saved with text and made a list, as the settings panel's third start choice does. */
	private void listNote(String text) throws Exception {
		note.editor.append(text);
		note.finishEdit(true);
		note.dataCache.showPanel(R.layout.editor_settings_panel, true, true, LeftMenuPanel3.firstHandler);
		new LeftMenuPanel4(note);
		((Spinner) note.findViewById(R.id.start_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && AppSettings.currentNote.pendingText == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void aListLineTappedMovesUpAndDownInTheSavedNoteAndIsCopied() throws Exception {
		listNote("milk\nbread\neggs");
		String name = AppSettings.currentNote.pageName;

		// a tap selects the second line; the popup's arrows move it, its third button copies it
		LineSelector lines = note.editor.lineSelector;
		tapAt(100, lines.getLineTop(1) + 10);
		assertEquals(1, lines.selectedLine);
		popupButton(R.id.button1);
		assertEquals("bread\nmilk\neggs", note.editor.getText().toString());
		popupButton(R.id.button2);
		popupButton(R.id.button2);
		assertEquals(2, lines.selectedLine);
		assertEquals("milk\neggs\nbread", note.editor.getText().toString());
		assertEquals("milk\neggs\nbread", NoteDocument.loadFromInfo(NoteStorage.findNote(name, null, false), -1, false, false).text.toString());
		popupButton(R.id.button3);
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("bread", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aListLinesTextTappedInItsPopupIsEditedInItsPlace() throws Exception {
		listNote("milk\nbread\neggs");
		note.editor.setSelection(0);
		LineSelector lines = note.editor.lineSelector;
		tapAt(100, lines.getLineTop(1) + 10);
		// the popup's line text opens the line in the input dialog, with the keyboard; OK puts
		// the edit in its place
		popupButton(R.id.text1);
		keyboardShownAndHidden();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.EditText input = dialog.findViewById(R.id.alertTitle);
		assertEquals("bread", input.getText().toString());
		input.getText().replace(0, input.length(), "butter");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("milk\nbutter\neggs", note.editor.getText().toString());
		assertEquals(1, lines.selectedLine);
		// a tap below the text leaves the line, the next one opens the dialog that adds a line
		tapAt(100, lines.getLineTop(3) + 30);
		assertEquals(-1, lines.selectedLine);
		tapAt(100, lines.getLineTop(3) + 30);
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Text widths are measured for real, so a long line is wider than the page. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aListLineBelowALongOneIsTheOneATapOnItCopies() throws Exception {
		listNote("milk\na long line of text that goes on far past the width of the page\neggs");
		Layout layout = note.editor.getLayout();
		int row = layout.getLineForOffset(note.editor.getText().toString().indexOf("eggs"));
		tapAt(100, note.editor.lineSelector.getLineTop(row) + 10);
		popupButton(R.id.button3);
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("eggs", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The window shrinks for the keyboard and grows back as it hides, as around a dialog's field. */
	private void keyboardShownAndHidden() {
		View window = note.getWindow().getDecorView();
		int w = window.getWidth(), h = window.getHeight();
		for (int height : new int[] {h - 200, h}) {
			window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			window.layout(0, 0, w, height);
			window.getViewTreeObserver().dispatchOnGlobalLayout();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aListLineMovedUpTwiceCopiedEditedAndMovedToTheEndAtOnceIsSavedSo() throws Exception {
		listNote("milk\nbread\neggs\ntea");
		keyboardShownAndHidden();
		String name = AppSettings.currentNote.pageName;
		LineSelector lines = note.editor.lineSelector;
		tapAt(100, lines.getLineTop(3) + 10);
		popupButton(R.id.button1);
		popupButton(R.id.button1);
		assertEquals("milk\ntea\nbread\neggs", note.editor.getText().toString());
		popupButton(R.id.button3);
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("tea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		popupButton(R.id.text1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.EditText input = dialog.findViewById(R.id.alertTitle);
		input.getText().replace(0, input.length(), "green tea");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		keyboardShownAndHidden();
		// the popup's more menu, whose fourth row moves the line to the end
		popupButton(R.id.button4);
		pickItem(3);
		assertEquals("milk\nbread\neggs\ngreen tea", note.editor.getText().toString());
		assertEquals("milk\nbread\neggs\ngreen tea", NoteDocument.loadFromInfo(NoteStorage.findNote(name, null, false), -1, false, false).text.toString());
	}

	@Test
	public void aListLinesMoreMenuNamesTheColorItsSecondRowOpens() throws Exception {
		listNote("milk\nbread");
		tapAt(100, note.editor.lineSelector.getLineTop(1) + 10);
		popupButton(R.id.button4);
		assertEquals("Color", pickItem(1));
		assertTrue(note.dataCache.isPanelShown());
	}

	/** A finger down and up on the character at offset, in the editor's view coordinates. */
	private void tapOn(int offset) {
		Layout layout = note.editor.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2 + note.editor.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + note.editor.getTotalPaddingTop();
		tapAt(x, y);
	}

	/** Text widths are measured for real (the legacy graphics give characters no width). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTappedLinkIsCopiedOrLookedUpFromItsMenuAndALinkSpanOpens() throws Exception {
		note.editor.append("see www.example.com today\n");
		// as the link dialog puts a web address into the note
		note.editor.categoryController.insertLink("https://example.com/page");
		tapOn(8);
		SplitActionBar bar = note.messageBar;
		assertEquals("http://www.example.com", bar.mainTextView.getText().toString());
		// the bar's text copies the link
		bar.mainTextView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("www.example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// its menu's second row looks the link up: on the web and in Wikipedia
		bar.okView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog lookup = (AlertDialog) ShadowDialog.getLatestDialog();
		lookup.findViewById(R.id.clip_vertical).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("www.example.com", search.getStringExtra("query"));
		lookup.findViewById(R.id.content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent wiki = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wiki.getAction());
		assertEquals("http://en.wikipedia.org/wiki/www.example.com", wiki.getDataString());

		// a tap on the link's mark opens its address
		tapOn(note.editor.getText().toString().indexOf('\ufffc'));
		Intent view = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/page", view.getDataString());
	}

	/** Picks item of the popup list the last click opened and returns its label. */
	private String pickItem(int item) {
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String label = list.getAdapter().getItem(item).toString();
		list.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
		return label;
	}

	@Test
	public void aSelectedWordsBarMenuCopiesItAndSelectsItsParagraph() throws Exception {
		note.editor.append("one two three\nfour");
		// as the release of a selection handle shows the selection's bar
		note.editor.setSelection(4, 7);
		note.editor.textSelectionController.showContextMenu(note.editor, note.editor, true, 4, 7);
		shadowOf(Looper.getMainLooper()).idle();
		// the bar's menu leads to the edit items, each labelled for what it does
		note.messageBar.okView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pickItem(0);
		assertEquals("Copy", pickItem(1));
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		note.messageBar.okView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pickItem(0);
		assertEquals("Select paragraph", pickItem(4));
		assertEquals(0, note.editor.getSelectionStart());
		assertEquals(13, note.editor.getSelectionEnd());
	}

	/** The rows of the context menu the last call opened, as Robolectric shows it. */
	private static ListView contextMenu() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAttachedFileOpensAndItsMenuCopiesAndExportsIt() throws Exception {
		note.editor.append("see: ");
		File picked = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write("minutes of the meeting".getBytes("UTF-8"));
		}
		// the file dialog (request 13) answers with the file to attach
		note.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", picked.getAbsolutePath()));
		for (int i = 0; i < 300 && note.editor.getText().toString().indexOf('\ufffc') < 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		int marker = note.editor.getText().toString().indexOf('\ufffc');
		AttachmentSpan2 span = note.editor.getText().getSpans(marker, marker + 1, AttachmentSpan2.class)[0];

		// a tap on it opens it in another app
		tapOn(marker);
		Intent chooser = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// its menu, as a double tap in reading mode opens it: Open, Copy, Export
		note.finishEdit(true);
		span.handleContextMenu(note);
		ListView menu = contextMenu();
		assertEquals(3, menu.getCount());
		shadowOf(menu).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("minutes.txt\ufffc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		span.handleContextMenu(note);
		shadowOf(contextMenu()).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(70, picker.requestCode);
		File folder = new File(Environment.getExternalStorageDirectory(), "Exports");
		folder.mkdirs();
		note.onActivityResult(70, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", folder.getPath()));
		File exported = new File(folder, "minutes.txt");
		for (int i = 0; i < 300 && exported.length() != picked.length(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(picked.length(), exported.length());
	}

	private static CalcPadView findPad(View view) {
		if (view instanceof CalcPadView)
			return (CalcPadView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CalcPadView pad = findPad(((ViewGroup) view).getChildAt(i));
			if (pad != null)
				return pad;
		}
		return null;
	}

	@Test
	public void theCalcPadTypesAColumnWhoseSumGoesUnderItsRule() throws Exception {
		// a calculation page (display mode 2, as its template sets it), in calc mode from the mode menu
		NoteDocument.applyDisplayMode(note, 2);
		note.topMenu.onMenuAction(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, note.editMode);
		CalcPadView pad = findPad(note.getWindow().getDecorView());
		// the pad places its keys as it draws them
		pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
		Field keyBounds = CalcPadView.class.getDeclaredField("keyBounds");
		keyBounds.setAccessible(true);
		// 1, 2, +, 3, = (portrait key slots)
		for (int key : new int[] {16, 17, 15, 18, 19}) {
			RectF bounds = ((RectF[]) keyBounds.get(pad))[key];
			long now = SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
		String[] lines = note.editor.getText().toString().split("\n");
		assertEquals(4, lines.length);
		assertEquals("+ 12", lines[0].replaceAll(" +", " "));
		assertEquals("+ 3", lines[1].replaceAll(" +", " "));
		assertEquals("--------------", lines[2]);
		assertEquals("+ 15.00", lines[3].replaceAll(" +", " "));
		assertEquals(15, note.calcResult, 0);
	}

}
