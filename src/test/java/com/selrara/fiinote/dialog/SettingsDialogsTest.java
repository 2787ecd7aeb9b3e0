/*
 * Robolectric tests that open FiiNote's screens, drive their settings and editing dialogs by taps,
 * clicks and typed text, and check the static settings, stores and editor state that each change
 * writes to. setUp prepares the app and makes AsyncTask work run on the calling thread. tearDown
 * clears the static current note, folder and lock keys and resets storage, so one test leaves
 * nothing for the next. Most tests start FiiNote through start(), which polls the main looper
 * until a note is loaded, and then read each newly opened dialog through latest(). The spinner
 * shadow named in @Config replaces Robolectric's for every Spinner in these tests.
 */
package com.selrara.fiinote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.HistoryFiles;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The settings dialogs, macros and symbols, a note's history, the statistics' date, templates and
 * a shared note's download, each as its screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsDialogsTest.ShadowAndroidSpinner.class)
public class SettingsDialogsTest {
	/**
	 * Set in setUp before each test; pick() and the popup lookups read the latest popup window
	 * through its shadow.
	 */
	private Application app;

	/**
	 * Robolectric's spinner tells its listener of every setSelection; Android's only of a row
	 * other than the one it last told of, so the app settings' shortcut spinner, whose listener
	 * selects its row again, would call itself without end.
	 */
	@Implements(Spinner.class)
	public static class ShadowAndroidSpinner extends ShadowAbsSpinner {
		/**
		 * The real spinner behind this shadow, on which AbsSpinner's own setSelection is run.
		 */
		@RealObject
		private AbsSpinner spinner;
		/**
		 * Starts at INVALID_POSITION, so the first setSelection of any valid row, row 0 included,
		 * reaches the listener.
		 */
		private int told = AdapterView.INVALID_POSITION;

		@Implementation
		protected void setSelection(int position) {
			// The real selection always moves first, whatever told holds, so the shown row follows
			// every call.
			Shadow.directlyOn(spinner, AbsSpinner.class, "setSelection", ClassParameter.from(int.class, position));
			// A repeat of the last told row stops here. For example, setSelection(2) twice tells
			// the listener once, and a listener that selects row 2 again does not call itself.
			if (position != told) {
				told = position;
				// The inherited shadow's call is the step that tells the listener, so it runs only
				// for a new row.
				super.setSelection(position);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Background work runs at once on the calling thread, so loads and saves finish within
		// idle() and waitFor rather than on a separate thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static field, so it is set again for each test whatever an earlier test left in it.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		// Lock keys, the current note and the current folder are static; an unlocked folder would
		// otherwise stay open for the next test.
		LockStore.reservedKeyA = LockStore.reservedKeyB = null;
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls done up to 300 times, running the main looper and sleeping 10 ms between checks.
		// It gives up after about 3 s without failing, so the caller's assertions must catch a
		// timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// Runs whatever the step that made done true has posted.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latest() {
		// The most recent dialog of any kind, cast; a dialog that is not an AlertDialog throws
		// ClassCastException here.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		// button is one of DialogInterface's BUTTON_ constants; the idle afterwards runs what the
		// click posts.
		dialog.getButton(button).performClick();
		idle();
	}

	/** Each view is laid out with a size; a check row with its text and check mark. */
	private static void assertShows(View... views) {
		// Layout happens on the looper, so views shown just now get their sizes only after this
		// idle.
		idle();
		for (View view : views) {
			// isShown needs every ancestor visible as well, so a view inside a hidden group fails
			// even when its own size is set.
			assertTrue(String.valueOf(view), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
			// A check row without text or a check-mark drawable would still pass the size test,
			// hence this extra check.
			if (view instanceof CheckedTextView)
				assertTrue(((CheckedTextView) view).getText().length() > 0 && ((CheckedTextView) view).getCheckMarkDrawable() != null);
		}
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at (1, 1), 50 ms apart, reach touch handlers that performClick would
		// skip.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Picks the entry of the latest popup menu whose label starts with label. */
	private void pick(String label) {
		// The popup's content is taken to be a ListView; rows are matched by the text that
		// String.valueOf gives each adapter item.
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (String.valueOf(menu.getAdapter().getItem(i)).startsWith(label)) {
				// With no view passed, this still runs the list's item-click listener for row i.
				menu.performItemClick(null, i, i);
				idle();
				return;
			}
		// Fails the test when no row matches, rather than clicking nothing.
		throw new AssertionError("no " + label + " in the menu");
	}

	private FiiNote start() throws Exception {
		// setup() runs create, start and resume; the first note loads afterwards, hence the wait
		// on both the static and the activity's current note.
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> AppSettings.currentNote != null && note.getCurrentNote() != null);
		return note;
	}

	/**
	 * Editor options, zoom and view options from the account panel and the editor, startup pages,
	 * chains and the premium-gated option: each change lands where the app reads it.
	 */
	@Test
	public void settingsDialogsChangeWhatTheAppReads() throws Exception {
		FiiNote note = start();
		// the title bar menu's last entry: the account panel; its "more" entry shows the options
		tap(note.topMenu.menuIcon);
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The last row of the title bar's popup menu opens the account panel.
		menu.performItemClick(null, menu.getCount() - 1, menu.getCount() - 1);
		idle();
		// The panel's rows are reached by position, so reordering account_group's children breaks
		// these clicks.
		ViewGroup group = (ViewGroup) note.findViewById(R.id.account_group);
		group.getChildAt(0).performClick();
		group.getChildAt(2).performClick();
		AlertDialog options = latest();
		assertShows(options.findViewById(R.id.checkBox1), options.findViewById(R.id.checkBox3), options.findViewById(R.id.textView2));
		// This click is the change; after OK, the assertion expects autoSave to read false.
		options.findViewById(R.id.textView2).performClick();
		click(options, DialogInterface.BUTTON_POSITIVE);
		// what the save timer reads
		assertFalse(AppSettings.get(null).autoSave);

		// a zoom level is the zoom the next note opens at
		group.getChildAt(3).performClick();
		AlertDialog zoom = latest();
		((Spinner) zoom.findViewById(R.id.warn_checkbox)).setSelection(1);
		// Row 1 of the zoom spinner is expected to open the next new note at zoom 5.
		click(zoom, DialogInterface.BUTTON_POSITIVE);
		// Kept so the wait can tell when newNote has loaded a different page.
		String shown = AppSettings.currentNote.pageName;
		note.newNote();
		waitFor(() -> !AppSettings.currentNote.pageName.equals(shown));
		assertEquals(5f, note.editor.zoom, 0.001f);

		note.showSettings();
		AlertDialog view = latest();
		assertShows(view.findViewById(R.id.META));
		view.findViewById(R.id.META).performClick();
		click(view, DialogInterface.BUTTON_POSITIVE);
		// Loads the formats again, so the check reads what the dialog saved rather than an object
		// already in memory.
		AppFormats.load(app, true);
		assertTrue(AppFormats.get().metaDisabled);

		new ChainsDialog(note).show();
		AlertDialog chains = latest();
		chains.findViewById(R.id.chains).performClick();
		click(chains, DialogInterface.BUTTON_POSITIVE);
		// A second, fresh dialog shows the chain option checked, which proves it was stored and
		// not only kept in the first dialog's view.
		new ChainsDialog(note).show();
		assertTrue(((CheckedTextView) latest().findViewById(R.id.chains)).isChecked());

		// unpaid, the option asks for a premium account and stays off
		note.findViewById(R.id.account_action_button).performClick();
		AlertDialog gated = latest();
		CheckedTextView option = gated.findViewById(R.id.wrap_content);
		assertShows(option, gated.findViewById(R.id.option_row_label1));
		// On an unpaid account the click opens the premium prompt instead of checking the option.
		option.performClick();
		AlertDialog prompt = latest();
		assertEquals(note.getString(R.string.premium_feature_message), shadowOf(prompt).getMessage().toString());
		// Declining must leave the option unchecked and, after OK, adType at 0.
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(option.isChecked());
		click(gated, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, AppSettings.get(null).adType);

		// the panel's first row shows the app settings, whose pages button the startup pages: the
		// latest page goes into the notification pages, which the button then shows on
		((ViewGroup) note.findViewById(R.id.account_rect_group)).getChildAt(0).performClick();
		View pages = note.findViewById(R.id.button_export_doc_html);
		pages.performClick();
		assertShows(latest().findViewById(R.id.latestpage), latest().findViewById(R.id.latestpagelabel));
		latest().findViewById(R.id.latestpage).performClick();
		// With only the latest page picked, the special flags are expected to read 1.
		assertEquals(1, FavNotifier.getSpecialFlags(app));
		// Once a notification page is set the pages button shows as selected, and the reopened
		// dialog shows the row selected too.
		assertTrue(pages.isSelected());
		pages.performClick();
		assertTrue(latest().findViewById(R.id.latestpage).isSelected());
	}

	/** Drawing, the page's zoom button lists the zoom levels; the last asks for one to type. */
	@Test
	public void aZoomTypedFromTheZoomListZoomsThePageAndIsKept() throws Exception {
		FiiNote note = start();
		note.applyTool();
		// its buttons laid out on the page as the editor draws them (in this mode, while it scrolls)
		note.editor.toolbarOverlay.draw(new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888)));
		// The overlay's private zoomRect is read by reflection after the draw that lays it out;
		// renaming the field breaks this test.
		Rect button = ReflectionHelpers.getField(note.editor.toolbarOverlay, "zoomRect");
		long now = SystemClock.uptimeMillis();
		// Down and up at the button's center on the editor, as a finger tap on the page.
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
		idle();
		pick(note.getString(R.string.custom_zoom));
		// out of range it keeps the dialog; in range it zooms the page and is kept
		AlertDialog input = latest();
		assertShows(input.findViewById(R.id.savedefault_checkbox), input.findViewById(R.id.savedefault_text));
		EditText percent = input.findViewById(R.id.input);
		// 5 is out of range, so OK sets an error on the field and the dialog stays showing.
		percent.setText("5");
		click(input, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(percent.getError());
		assertTrue(input.isShowing());
		// 150 percent becomes editor zoom 1.5. The savedefault label's click keeps it, so the
		// settings store 150.
		percent.setText("150");
		input.findViewById(R.id.savedefault_text).performClick();
		click(input, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1.5f, note.editor.zoom, 0.001f);
		assertEquals(150, AppSettings.load(app).zoom);
	}

	/** A file opened with the app: its options' last row sets the type it is opened as. */
	@Test
	public void anOpenedFilesTypeIsPickedFromTheTypeListAndTheFileOpensAsIt() throws Exception {
		// An extension the app is not expected to know, so the type has to be set by hand.
		File file = new File(StoragePaths.getTempDir(), "in/plan.xyz");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		NoteStorage.initStorage(app, true);
		// ACTION_VIEW with a file uri opens ShareIn as another app would; its options list appears
		// as a dialog.
		ShareIn share = Robolectric.buildActivity(ShareIn.class, new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file))).setup().get();
		idle();
		// Row 3 is the options list's last row, the type row.
		shadowOf(latest()).clickOnItem(3);
		idle();
		// without a '/' the type is refused and the options come back
		AlertDialog type = latest();
		((EditText) type.findViewById(R.id.edit)).setText("pdf");
		// "pdf" has no '/', so it is refused with the invalid_name toast and the options list
		// comes back.
		click(type, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
		shadowOf(latest()).clickOnItem(3);
		idle();
		type = latest();
		// ftype opens the list of known types; the loop clicks the row equal to application/pdf.
		type.findViewById(R.id.ftype).performClick();
		AlertDialog types = latest();
		ListAdapter list = types.getListView().getAdapter();
		for (int i = 0; i < list.getCount(); i++)
			if ("application/pdf".equals(list.getItem(i)))
				shadowOf(types).clickOnItem(i);
		click(type, DialogInterface.BUTTON_POSITIVE);
		AlertDialog options = latest();
		// Row 1 now shows share_1 with the chosen type put in place of its %s.
		assertEquals(app.getString(R.string.share_1).replace("%s", "application/pdf"), options.getListView().getAdapter().getItem(1));
		shadowOf(options).clickOnItem(1);
		// The started intent carries the one that opens the file in EXTRA_INTENT, and that
		// intent's type must be the chosen one.
		Intent open = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", open.getType());
	}

	/** A folder locked by the device's own lock: its note opens after the device confirms. */
	@Test
	public void aNoteInAFolderLockedByTheDeviceOpensOnlyAfterTheDeviceConfirms() throws Exception {
		// Kept as a controller so that newIntent can deliver the open link later.
		ActivityController<FiiNote> started = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup();
		FiiNote note = started.get();
		waitFor(() -> AppSettings.currentNote != null && note.getCurrentNote() != null);
		NoteFolder notes = NoteStorage.getNotesStore();
		assertTrue(notes.create(note, "##Work", 0, null));
		// A note path is the store's prefix followed by the folder name.
		NoteDocument doc = new NoteDocument(notes.getPrefix() + "##Work", null, null, null);
		doc.text = new FiiSpannableStringBuilder("plans");
		// Marks the text as changed so that saveNote writes it.
		doc.dirtyText = true;
		doc.createdAt = System.currentTimeMillis();
		assertTrue(doc.saveNote(app, true, false, true));
		String name = doc.pageName;
		// The folder gets the lock_device value, and the keyguard is made secure so the device is
		// able to confirm.
		LockStore.putValue(note, notes.getPath(), "##Work", "lock_device");
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
		AppSettings.setCurrentFolder(notes.getPrefix() + "##Work");
		started.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fiinote_open://" + name)));
		waitFor(() -> shadowOf(note).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult confirm = shadowOf(note).getNextStartedActivityForResult();
		// The request code FiiNote is expected to use for the device's confirmation.
		assertEquals(67, confirm.requestCode);
		assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
		// No key is reserved before confirmation. RESULT_OK then stores lock_device, hides the
		// lock screen and opens the note.
		assertNull(LockStore.reservedKeyA);
		shadowOf(note).receiveResult(confirm.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("lock_device", LockStore.reservedKeyA);
		assertFalse(note.lockController.isVisible());
		assertEquals(name, note.getCurrentNote().fileName);
	}

	@Test
	public void macroAddedInTheInsertPanelAndAnEditedSymbolGoIntoTheNote() throws Exception {
		FiiNote note = start();
		note.editor.append("Note ");
		// the insert panel, as the editor toolbar's insert key opens it; its last chips edit
		note.dataCache.showPanel(R.layout.itemtype, true, true, null);
		// Built after showPanel, once the panel's views exist in the note.
		new LeftMenu(note);
		ViewGroup macros = (ViewGroup) note.findViewById(androidx.loader.R.id.actions);
		// Counted before adding, so count - 1 is the last chip, the one that edits.
		int count = macros.getChildCount();
		macros.getChildAt(count - 1).performClick();
		idle();
		AlertDialog macro = latest();
		// OK on the macro list asks for a name, and "hello" is typed and confirmed.
		click(macro, DialogInterface.BUTTON_POSITIVE);
		AlertDialog name = latest();
		((EditText) name.findViewById(R.id.input_field)).setText("hello");
		click(name, DialogInterface.BUTTON_POSITIVE);
		// The dialog's list keeps count rows while the panel gains one chip.
		assertEquals(count, macro.getListView().getCount());
		assertEquals(count + 1, macros.getChildCount());
		macro.dismiss();
		macros.getChildAt(0).performClick();
		idle();
		// Chip 0 inserts the macro, so the text ends with "#hello", an object replacement
		// character and a space.
		assertTrue(note.editor.getText().toString(), note.editor.getText().toString().endsWith("#hello\ufffc "));

		note.findViewById(R.id.more).performClick();
		ViewGroup symbols = (ViewGroup) note.findViewById(R.id.more_group);
		symbols.getChildAt(symbols.getChildCount() - 1).performClick();
		idle();
		AlertDialog edit = latest();
		((EditText) edit.findViewById(R.id.EditText01)).setText("\u00a7 \u2605 \u00a7");
		click(edit, DialogInterface.BUTTON_POSITIVE);
		// The edited text holds three space-separated symbols, giving three chips; chip 1 is the
		// second symbol.
		assertEquals(3, symbols.getChildCount());
		symbols.getChildAt(1).performClick();
		idle();
		assertTrue(note.editor.getText().toString().endsWith("\u2605"));
	}

	@Test
	public void historyEntryOfTheMenuDeletesTheChosenVersions() throws Exception {
		FiiNote note = start();
		String name = AppSettings.currentNote.pageName;
		for (int i = 1; i <= 3; i++) {
			File version = new File(StoragePaths.getTempDir(), "v" + i);
			version.getParentFile().mkdirs();
			Files.write(version.toPath(), ("version " + i).getBytes());
			// Versions i = 1..3 are aged i * 7,200,000 ms, that is 2, 4 and 6 hours.
			version.setLastModified(System.currentTimeMillis() - i * 7200000L);
			HistoryFiles.saveHistory(name, version, 2);
		}
		// Listed before the deletion, so the survivor can be compared as a File.
		File[] versions = HistoryFiles.listHistory(name);
		tap(note.topMenu.menuIcon);
		pick(note.getString(R.string.history_label));
		AlertDialog history = latest();
		ListView list = history.getListView();
		// Lays out the rows so that getChildAt returns them.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// the title's button starts the choice; OK then deletes the chosen versions
		history.findViewById(R.id.select_all).performClick();
		// each row shows its check box, with no label of its own
		TextView box = list.getChildAt(0).findViewById(R.id.search_voice_btn);
		assertShows(box);
		assertEquals("", box.getText().toString());
		// Rows 0 and 2 are chosen, so after OK only versions[1] remains and the list shrinks to
		// one row.
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		click(history, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(versions[1]), Arrays.asList(HistoryFiles.listHistory(name)));
		assertEquals(1, list.getCount());
	}

	@Test
	public void statisticsRangeStartsOnTheDatePicked() throws Exception {
		NoteStorage.initStorage(app, true);
		// The browser opens on the notes folder.
		AppSettings.setCurrentFolder("##notes/");
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
		idle();
		// the search bar's menu shows the statistics; their menu's range entry asks for a date
		browser.onButtonClick(browser.findViewById(R.id.browser_search_button));
		browser.onButtonClick(browser.findViewById(R.id.search_menu_button));
		// Row 0 shows the statistics; the menu is then opened again so row 4, the range entry,
		// asks for a date.
		shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(0);
		browser.onButtonClick(browser.findViewById(R.id.search_menu_button));
		shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(4);
		idle();
		YearMonthDayDialog picker = (YearMonthDayDialog) ShadowDialog.getLatestDialog();
		// Takes the same numbers as the GregorianCalendar below, whose month 2 is March.
		picker.updateDate(2024, 2, 5);
		assertEquals(5, picker.getDay());
		click(picker, DialogInterface.BUTTON_POSITIVE);
		// The range label is found by its raw id and must show the picked date in the app's date
		// format.
		assertEquals(DateFormat.format(AppFormats.dateFormat, new GregorianCalendar(2024, 2, 5)).toString(),
				((TextView) browser.findViewById(2131165691)).getText().toString());
	}

	@Test
	public void templateNamedInTheEditorIsTheOneTheCalendarPicks() throws Exception {
		FiiNote note = start();
		// the editor's settings panel: a changed note's record toggle names a new template
		note.dataCache.showPanel(R.layout.editor_settings_panel, true, true, LeftMenuPanel3.firstHandler);
		new LeftMenuPanel4(note);
		// wrap_toggle changes the note first, so that which_toggle then names a new template.
		note.findViewById(R.id.wrap_toggle).performClick();
		note.findViewById(R.id.which_toggle).performClick();
		AlertDialog name = latest();
		((TextView) name.findViewById(R.id.edit)).setText("Meeting");
		click(name, DialogInterface.BUTTON_POSITIVE);
		TemplateStore templates = TemplateStore.getInstance();
		// Maps the typed title to the template's key, which is then compared with each template's
		// path.
		String key = templates.findNameByTitle("Meeting");
		assertNotNull(key);

		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, new Intent(app, CalendarActivity.class)).setup().get();
		idle();
		tap(calendar.findViewById(R.id.menuToggle));
		pick(calendar.getString(R.string.settings));
		AlertDialog choose = latest();
		NoteFileHeader[] all = templates.getAllTemplates();
		// The spinner's rows are expected in getAllTemplates' order, so the matching path's index
		// selects that template.
		for (int i = 0; i < all.length; i++)
			if (key.equals(all[i].path))
				((Spinner) choose.findViewById(R.id.template_spinner)).setSelection(i);
		click(choose, DialogInterface.BUTTON_POSITIVE);
		assertEquals(key, AppFormats.get().templateName);
	}

	@Test
	public void sharedNoteLinkPastedIntoTheEditorIsDownloadedAsANote() throws Exception {
		NoteStorage.initStorage(app, true);
		// nanoTime makes the user name unique, so no account left by an earlier run is reused.
		String user = "shareuser" + System.nanoTime();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Registers a new account and switches to it before the note is shared.
		LoginDialog.switchAccount(host, Account.current(), AdHelper.register(0, user, user + "@example.com", "secret1", true, null), 0);
		idle();
		NoteDocument doc = new NoteDocument(NoteStorage.getNotesStore().getPath(), null, null, null);
		doc.text = new FiiSpannableStringBuilder("shared plans\n");
		doc.dirtyText = true;
		doc.createdAt = System.currentTimeMillis();
		assertTrue(doc.saveNote(app, true, false, true));
		// Made current before the request that returns the link's url.
		AppSettings.currentNote = doc;
		String url = AdHelper.getInstance().request(null, null).url;
		// on another device, without the note
		NoteStorage.resetStorage(true);
		// With storage reset and the app folder deleted, no local copy of the note is left.
		FileUtils.deleteRecursively(new File(StoragePaths.getFiinoteDir()));
		AppSettings.currentNote = null;

		FiiNote note = start();
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
		// Ctrl+V in the editor pastes the clipboard's link; a dialog then offers the download with
		// the url filled in.
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
		idle();
		AlertDialog ask = latest();
		assertEquals(url, ((EditText) ask.findViewById(R.id.input_field)).getText().toString());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		// saved as a new note, then a notice whose button opens it
		String notice = app.getString(R.string.password_required_hint);
		// The wait matches on the notice's message text.
		waitFor(() -> notice.equals(String.valueOf(shadowOf(latest()).getMessage())));
		// The downloaded note is found under the shared note's page name.
		assertNotNull(NoteStorage.getNotesStore().findEntry(doc.pageName));
		// The notice's negative button opens the downloaded note.
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> doc.pageName.equals(AppSettings.currentNote.pageName));
		// The text matches the shared note exactly, its trailing newline included.
		assertEquals("shared plans\n", note.editor.getText().toString());
	}
}
