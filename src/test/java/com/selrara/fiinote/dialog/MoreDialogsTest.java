/*
 * Opens the app's dialogs, popups and panels inside a Robolectric activity, works their widgets as
 * a user would, and then checks the note store, the files on disk or the saved settings.
 * freshDevice runs before each test and empties the note storage, and background tasks run inline
 * on the calling thread, so a confirm click followed by idling the main looper leaves the result
 * ready to assert. Most steps reach a dialog through latest(), which returns whichever dialog
 * opened most recently, so the order of clicks decides which dialog a step reads.
 */
package com.selrara.fiinote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuLauncher;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The new-folder, folder-pick, tag and export-rename dialogs, the guide, the view options' content
 * choice and the pen popup as the screens open them.
 * PdfExportDialog is left out: Robolectric has no PdfRenderer.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreDialogsTest {
	/**
	 * Application context, set again before each test and used for storage setup and for reading
	 * settings back.
	 */
	private Context context;

	/**
	 * Order matters: the directories are initialised before the app directory is deleted, and
	 * storage is then rebuilt from nothing; initStorage must report zero or below for the test to
	 * go on.
	 */
	@Before
	public void freshDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// Async tasks run synchronously on their caller, so work that a dialog starts is finished
		// by the time the looper is idled; dropStorage undoes this with reset().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StoragePaths.storageState = -1;
		NoteStorage.resetStorage(true);
		StoragePaths.initDirs(context);
		FileUtils.deleteRecursively(new File(StoragePaths.getFiinoteDir()));
		assertTrue(NoteStorage.initStorage(context, true) <= 0);
	}

	@After
	public void dropStorage() {
		NoteStorage.resetStorage(true);
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Casts whichever dialog opened last, so the cast fails at once if that dialog is not an
	 * AlertDialog.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		// A click posts work to the main looper; idling lets the button's handler, and any dialog
		// it opens, run before the caller asserts.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The editor with its side panel open, where the new-folder action sits. */
	private FiiNote editor() {
		// setup() takes the activity through create, start and resume; idling before and after the
		// toggle leaves the side panel laid out for the actions opened from it.
		FiiNote editor = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	@Test
	public void newFolderDialogMakesTheFolderUnderItsParentWithTheTemplate() {
		LeftMenuLauncher.openNewFolderAction(editor(), null);
		AlertDialog dialog = latest();
		// the name, folder and template rows show, and the name is typed in
		shadowOf(Looper.getMainLooper()).idle();
		// The looper was idled first so layout has run; a row that is hidden or not yet measured
		// fails the height check.
		for (int id : new int[] {R.id.dialog_descript, R.id.et_path, R.id.templates, R.id.bt_private})
			assertTrue(dialog.findViewById(id).isShown() && dialog.findViewById(id).getHeight() > 0);
		assertTrue(dialog.findViewById(R.id.dialog_descript) instanceof EditText);
		((TextView) dialog.findViewById(R.id.dialog_descript)).setText("Plans");
		((EditText) dialog.findViewById(R.id.et_path)).setText("Work");
		// Read before the selection so that the expected template path is the one in slot 2, the
		// slot the spinner is then set to.
		NoteFileHeader template = TemplateStore.getInstance().getAllTemplates()[2];
		((Spinner) dialog.findViewById(R.id.templates)).setSelection(2);
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		NoteFolder notes = NoteStorage.getNotesStore();
		assertNotNull(notes.getRecord("##Work/Plans"));
		assertEquals(template.path, notes.getTemplateName("##Work/Plans"));
	}

	@Test
	public void tagDialogFromTheNewFolderDialogAddsTheCombinedTagOnlyForTwoTags() {
		LeftMenuLauncher.openNewFolderAction(editor(), null);
		// The dialog's blur button opens the tag dialog on top of it, and latest() then returns
		// that tag dialog.
		latest().findViewById(R.id.blur_button).performClick();
		AlertDialog tags = latest();
		TextView input = tags.findViewById(R.id.input);
		input.setText("work");
		click(tags, DialogInterface.BUTTON_POSITIVE);
		NoteFolder notes = NoteStorage.getNotesStore();
		// A single tag must create no combined "$$" record; the failure message lists the records
		// that were made.
		assertFalse(Arrays.toString(notes.getRecords()), notes.folders.keySet().stream().anyMatch(k -> k.startsWith("$$")));

		LeftMenuLauncher.openNewFolderAction(editor(), null);
		latest().findViewById(R.id.blur_button).performClick();
		tags = latest();
		((TextView) tags.findViewById(R.id.input)).setText(" work \uff1b home ;work");
		// Spaces are trimmed, the full-width and ASCII semicolons both split the text, and the
		// repeated "work" is dropped, so the two tags join as "work;home".
		click(tags, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(notes.getRecord("$$work;home"));
	}

	@Test
	public void newItemDialogNamesTheNewFolderTheNotesMoveTo() throws Exception {
		FiiNote editor = editor();
		NoteFolder notes = NoteStorage.getNotesStore();
		String note = notes.createNote(context, null, null, 0).fileName;
		NoteStorage.showSelectionDialog(editor, null, null, new String[] {note}, true, "##notes/");
		ListView list = latest().getListView();
		// The last list entry is expected to be the choice that makes a new folder for the
		// selected note.
		int slot = list.getCount() - 1;
		list.performItemClick(list.getChildAt(slot), slot, slot);
		AlertDialog name = latest();
		((EditText) name.findViewById(R.id.et_input)).setText("Moved");
		click(name, DialogInterface.BUTTON_POSITIVE);

		assertNotNull(notes.getRecord("##Moved"));
		// The note's folder value carries the store prefix before the folder key, so the expected
		// value is built the same way.
		assertEquals(notes.getPrefix() + "##Moved", notes.find(note).folder);
	}

	@Test
	public void savedExportShowsItsPathAndIsRenamedBeforeSharing() throws Exception {
		FiiNote editor = editor();
		File saved = new File(StoragePaths.getFiinoteDir(), "export.zip");
		// Three arbitrary bytes; only the file's name and existence matter to the rename.
		Files.write(saved.toPath(), new byte[] {1, 2, 3});
		ArrayList<Parcelable> uris = new ArrayList<Parcelable>();
		new FileRenameDialog(editor, saved, "application/octet-stream", saved.getName(), uris).show();
		AlertDialog rename = latest();
		EditText field = rename.findViewById(R.id.input_field);
		// The field starts with the full file name, extension included.
		assertEquals("export.zip", field.getText().toString());
		field.setText("backup");
		click(rename, DialogInterface.BUTTON_POSITIVE);

		// Typing "backup" without an extension still gives "backup.zip", because the rename keeps
		// the file's ".zip" suffix.
		File renamed = new File(saved.getParentFile(), "backup.zip");
		assertTrue(renamed.isFile());
		assertFalse(saved.exists());
		// After the rename, the latest dialog is the share dialog, and its message must quote the
		// new absolute path.
		String message = shadowOf(latest()).getMessage().toString();
		assertTrue(message, message.contains(renamed.getAbsolutePath()));

		// the share dialog's title button asks for the name again
		latest().findViewById(R.id.title_button).performClick();
		// The name field is filled again with the renamed file's full name.
		assertEquals("backup.zip", ((EditText) latest().findViewById(R.id.input_field)).getText().toString());
	}
	/**
	 * A note made a list in the editor's settings panel shows its list, an item a line; a tap under
	 * the last item opens the text input dialog, whose text becomes the next item of the saved note.
	 */
	@Test
	public void textInputDialogAddsAnItemToAListNote() throws Exception {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Up to 200 rounds of idling and 10 ms sleeps, about two seconds, wait for the launcher
		// start to load its first note.
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The first item has an embedded newline, which list mode must keep inside the item
		// instead of splitting on it.
		note.editor.append("milk\n2%");
		note.finishEdit(true);
		String name = AppSettings.currentNote.pageName;

		// as the settings button opens the panel; its third start choice edits the page as a list
		// whose items the text joins with the newline text asked for (";" and a newline)
		note.dataCache.showPanel(R.layout.editor_settings_panel, true, true, LeftMenuPanel3.firstHandler);
		// Building the panel handler binds the start spinner that showPanel put on screen;
		// choosing index 2 then opens the separator input dialog.
		new LeftMenuPanel4(note);
		((Spinner) note.findViewById(R.id.start_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) latest().findViewById(R.id.input_field)).setText(";");
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		// Polls until the note has pending text, which shows that the list conversion was applied.
		for (int i = 0; i < 200 && AppSettings.currentNote.pendingText == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		long now = SystemClock.uptimeMillis();
		// A down and up 50 ms apart at (100, 400) make a tap below the last item.
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog input = latest();
		((EditText) input.findViewById(R.id.alertTitle)).getText().append("eggs");
		// OK is enabled once the field holds text.
		assertTrue(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		click(input, DialogInterface.BUTTON_POSITIVE);

		assertEquals("milk\u23ce2%\neggs", note.editor.getText().toString());
		NoteDocument saved = NoteDocument.loadFromInfo(NoteStorage.getNotesStore().find(name), -1, false, false);
		assertEquals("milk\n2%;\neggs", saved.text.toString());
	}

	/** FiiNote from the launcher with its first note shown. */
	private static FiiNote started() throws Exception {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The same two-second wait as in the list-note test, used by the tests below it.
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return note;
	}

	/** The title bar menu's last entry: the account panel. */
	private static void accountPanel(FiiNote note) {
		long now = SystemClock.uptimeMillis();
		// A down and up at (1, 1) on the menu icon open the title bar menu as a popup window whose
		// content is the list.
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int last = menu.getAdapter().getCount() - 1;
		// The last position is clicked with a null view, so the item listener is expected not to
		// read the view.
		menu.performItemClick(null, last, last);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * On a screen wide enough for bigger text the account panel offers the guide with its text
	 * size button; the size picked there is saved and the app starts again with its screen at
	 * that size.
	 */
	@Test
	@Config(qualifiers = "w400dp-h700dp")
	public void guideOfTheAccountPanelKeepsTheTextSizePickedAndStartsTheAppAgain() throws Exception {
		FiiNote note = started();
		// Toolbar height before the change, compared after the restart to show that the larger
		// text took effect.
		int bar = note.findViewById(R.id.editor_hwbar).getLayoutParams().height;
		accountPanel(note);
		((ViewGroup) note.findViewById(R.id.account_group)).getChildAt(1).performClick();
		// The second child of the account group opens the guide.
		assertTrue(note.guide.isShowing());
		note.findViewById(R.id.guideTool).performClick();
		SeekBar size = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fontSeek);
		size.setProgress(2);
		// Progress 2 is the step that the label shows as "+ 15%" and that is saved as 115;
		// onStopTrackingTouch is called directly because setProgress does not fire it.
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		assertEquals("+ 15%", ((TextView) note.findViewById(R.id.guideTool)).getText().toString());
		note.findViewById(R.id.guideButton).performClick();

		// With a changed size the guide's button finishes the activity and starts it again; the
		// restart intent is replayed in a new activity to check that the setting survived.
		assertTrue(note.isFinishing());
		Intent restart = shadowOf(note).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), restart.getComponent().getClassName());
		FiiNote again = Robolectric.buildActivity(FiiNote.class, restart).setup().get();
		assertEquals(115, AppSettings.get(context).textSizePercent);
		assertTrue(again.findViewById(R.id.editor_hwbar).getLayoutParams().height > bar);

		// reopened at that size, the guide offers it still and OK keeps it without a restart
		accountPanel(again);
		((ViewGroup) again.findViewById(R.id.account_group)).getChildAt(1).performClick();
		assertEquals("+ 15%", ((TextView) again.findViewById(R.id.guideTool)).getText().toString());
		again.findViewById(R.id.guideButton).performClick();
		// The size equals the saved one, so OK does not restart the activity.
		assertFalse(again.isFinishing());
		assertEquals(115, AppSettings.get(context).textSizePercent);
	}

	/** The view options of the settings page: the kinds of content ticked are what it keeps. */
	@Test
	public void contentKindsTickedInTheViewOptionsAreKept() throws Exception {
		FiiNote note = started();
		accountPanel(note);
		ViewGroup lower = (ViewGroup) note.findViewById(R.id.account_group);
		// The last child of the account group opens the settings page.
		lower.getChildAt(lower.getChildCount() - 1).performClick();
		((ViewGroup) note.findViewById(R.id.fgroup2)).getChildAt(1).performClick();
		// The second child of fgroup2 opens the view options dialog.
		AlertDialog options = latest();
		TextView kinds = options.findViewById(R.id.readerfontsize);
		kinds.performClick();
		ListView choices = latest().getListView();
		// Ticking positions 1 and 4 sets bits 1 and 4 of the saved mask: 2 + 16 = 18, written as
		// 0b10010.
		choices.performItemClick(null, 1, 1);
		choices.performItemClick(null, 4, 4);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Drawing, Link", kinds.getText().toString());
		click(options, DialogInterface.BUTTON_POSITIVE);

		// Reloaded so that the check reads what the positive button saved.
		AppFormats.load(context, true);
		assertEquals(0b10010, AppFormats.get().sizeIndex);
	}

	/** Drawing, the toolbar shows the pen in use; a tap on it opens the pen popup. */
	@Test
	public void aTapOnTheToolbarsPenInUseOpensThePenPopup() throws Exception {
		FiiNote note = started();
		// applyTool switches the editor to drawing, and the toolbar then shows its pen buttons,
		// each tagged with its pen style.
		note.applyTool();
		shadowOf(Looper.getMainLooper()).idle();
		Integer style = note.brushPrefs.getPenStyle();
		// on this narrow screen it sits in the toolbar's overflow row
		View pen = note.topMenu.scrollView.overflowMenu.findViewWithTag(style);
		// The pen in use is the one marked selected.
		assertTrue(pen.isSelected());
		pen.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.pen_container2));
	}
}
