/*
 * Opens FiiNote as the launcher would, creates folders in the notes store and long-presses their
 * rows in the side panel, then picks menu entries by label and checks the stores, notifications,
 * lock storage, alarms and exported files that result. Many of these actions finish in background
 * tasks, so helpers poll through waitFor, which idles the main looper and sleeps between checks
 * until a condition holds or its tries run out; it returns quietly on timeout and leaves the
 * assertions to fail. tearDown resets paused async tasks, the alarm store, reserved lock keys, app
 * settings fields and storage, so one test's values do not carry into the next. Lock tests drive
 * the keypad and pattern grid with touch events placed from each view's size.
 */
package com.selrara.fiinote.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.transfer.AdHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Entries of the category panel's long-press menu, opened from the launcher's FiiNote. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuTest {

	/**
	 * Application instance, set again before every test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Storage is not initialised here; each test starts FiiNote first.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		AlarmStore.reset();
		LockStore.reservedKeyA = LockStore.reservedKeyB = null;
		AppSettings.keyLaunched = false;
		AppSettings.currentNote = null;
		AppSettings.pendingTarget = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	/** Starts FiiNote from the launcher and waits for its first note. */
	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Finds this package's launcher activity, so the intent names the same component the
		// launcher would start.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		// At most 200 tries of a looper idle plus 10 ms sleep, until the app has a current note.
		for (int i = 0; i < 200 && AppSettings.currentNote == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return note;
	}

	/** Starts FiiNote with a folder ##Work in the notes store and the side panel open. */
	private FiiNote startWithFolder() throws Exception {
		FiiNote note = start();
		// create returns true once ##Work exists; the panel is opened afterwards so its rows
		// include the folder.
		assertTrue(NoteStorage.getNotesStore().create(note, "##Work", 0xFF112233, null));
		note.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();
		return note;
	}

	private static void pick(FiiNote note, String key, String wanted) throws Exception {
		// a row of a store that a background task just changed shows once the panel is rebuilt
		waitFor(() -> note.categoryController.rowBuilder.findRow(key) != null);
		// A long press on the row opens the folder's menu as an AlertDialog.
		note.categoryController.rowBuilder.findRow(key).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		pickFromLatest(wanted);
	}

	/** Picks the entry labelled wanted in the latest menu (a submenu shows as its own). */
	private static void pickFromLatest(String wanted) {
		// Entries match by the toString of each adapter item; a label not in the list throws an
		// AssertionError naming it.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (wanted.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(items).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no " + wanted + " in the menu");
	}

	@Test
	public void recolourKeepsThePickedColourForTheFolder() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		// Rows are keyed by the store's prefix plus the folder name.
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_edit_btn));
		ColorPicker picker = note.categoryController.menuHandler.colorPicker;
		picker.setColor(0xFF446688);
		// The colour is read only after the panel is closed.
		note.dataCache.closePanel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF446688, notes.colorFor("##Work"));
	}

	@Test
	public void notificationEntryPinsTheFolderAndPickingItAgainRemovesIt() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		NotificationManager manager = (NotificationManager) note.getSystemService(Context.NOTIFICATION_SERVICE);
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.col_notif));
		// Favourites are keyed by the store's path plus folder name, not by the row key's prefix.
		assertTrue(FavNotifier.isFavorite(note, notes.getPath() + "##Work"));
		assertEquals(1, shadowOf(manager).getAllNotifications().size());

		// Picking the same entry again leaves no notification.
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.col_notif));
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 2000 tries of about 10 ms each, so roughly 20 seconds plus idle time.
		for (int i = 0; i < 2000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void panelShowsTheRemindersAndAfterSignInTheAccountsQuotaFromTheServer() throws Exception {
		FiiNote note = start();
		Calendar coming = Calendar.getInstance();
		coming.add(Calendar.DATE, 2);
		Calendar passed = Calendar.getInstance();
		passed.add(Calendar.DATE, -2);
		// One reminder two days ahead and one two days past: both are counted, only the future one
		// is pending.
		AlarmStore.getInstance().saveAlarm(note, new AlarmData(coming, true, 3, true, false, false));
		AlarmStore.getInstance().saveAlarm(note, new AlarmData(passed, true, 3, true, false, false));
		String name = "paneluser";
		// errorCode 0 means the test server registered the account.
		assertEquals(0, AdHelper.register(0, name, name + "@example.com", "secret1", true, null).errorCode);
		// 3 * 1024 = 3072, which the account row shows as 3 MB.
		AppTestSetup.server.setQuota(name, 3 * 1024);

		note.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's first child is the shortcuts page holding the reminders and account rows.
		View shortcuts = note.categoryController.pager.getChildAt(0);
		TextView reminders = shortcuts.findViewById(R.id.scrollIndicatorDown);
		TextView account = shortcuts.findViewById(R.id.textView6);
		assertTrue(reminders.getText().toString(), reminders.getText().toString().endsWith("Reminders: 1 pending of 2"));
		assertEquals(note.getString(R.string.sign_in_label), account.getText().toString());

		// signed out, the account row signs in
		shortcuts.findViewById(R.id.datetime_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.SHIFT)).setText(name);
		((EditText) login.findViewById(R.id.SCTV)).setText("secret1");
		// The positive button sends the login; the row's text changes once the sign-in completes.
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> account.getText().toString().startsWith(name));
		// The row shows name, level, plan and usage on three lines.
		assertEquals(name + " - L0\n" + note.getString(R.string.account_free) + "\nUsed 0% of 3 MB", account.getText().toString());
	}

	/** True once the archive is whole: its central directory is written last. */
	public static boolean isZip(File file) {
		try (ZipFile zip = new ZipFile(file)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Puts the folder's two notes, Plan and Budget, in ##Work through the editor. */
	private static String[] addNotes(FiiNote note, NoteFolder notes) throws Exception {
		// With ##Work current, each new note goes into that folder.
		AppSettings.setCurrentFolder(notes.getPrefix() + "##Work");
		for (String title : new String[] { "Plan", "Budget" }) {
			String previous = note.getCurrentNote().fileName;
			note.newNote();
			// Waits until newNote has switched the editor to a different file before typing.
			waitFor(() -> !note.getCurrentNote().fileName.equals(previous));
			note.editor.append(title + " text");
			// Saving each note puts both on disk before the folder's paths are listed.
			note.saveNote();
		}
		return notes.listPaths("##Work");
	}

	@Test
	public void exportEntryWritesTheFoldersNotesIntoOneNotzArchive() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		String[] paths = addNotes(note, notes);
		assertEquals(2, paths.length);
		// The export starts the folder picker with request code 23.
		assertEquals(23, notzPicker(note, notes).requestCode);

		// the file picker answers with the folder chosen
		File dir = Files.createTempDirectory("export").toFile();
		// The picker's answer is handed straight to onActivityResult with the chosen folder in
		// RESULT_PATH.
		note.onActivityResult(23, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		// done once the zip's progress gives way to the rename dialog
		waitFor(() -> dir.list().length > 0 && isZip(dir.listFiles()[0]) && !(ShadowDialog.getLatestDialog() instanceof TaskProgressDialog));
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(dir.listFiles()[0])) {
			for (ZipEntry entry : Collections.list(zip.entries()))
				entries.add(entry.getName());
		}
		// Each note's path must show up somewhere in the joined list of entry names.
		for (String path : paths)
			assertTrue(entries + " lacks " + path, entries.toString().contains(path));
		// the next export's picker starts in the folder this one went to
		assertEquals(dir.getPath(), notzPicker(note, notes).intent.getStringExtra("START_PATH"));
	}

	/** Export > Work.notz and its dialog's OK: the file picker it starts. */
	private static ShadowActivity.IntentForResult notzPicker(FiiNote note, NoteFolder notes) throws Exception {
		// The export menu offers Work.notz for ##Work, the name without its leading ##.
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_export));
		pickFromLatest("Work.notz");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The OK click starts the picker for a result, which is returned for its code and extras.
		return shadowOf(note).getNextStartedActivityForResult();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exportEntryWritesTheFolderAsThePngChosenInItsOptions() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		addNotes(note, notes);
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_export));
		pickFromLatest("Work.jpg");
		// The options dialog is ready once a view with that id exists in the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.left_bottom_drop_shadow) != null);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		// PNG in place of JPG, whose preview follows
		File previews = new File(StoragePaths.getTempFile(), "import");
		options.findViewById(R.id.left_bottom_drop_shadow).performClick();
		// Waits for preview.png and for the latest dialog to stop showing before OK is pressed.
		waitFor(() -> new File(previews, "preview.png").exists() && !ShadowDialog.getLatestDialog().isShowing());
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picture export starts its picker with request code 26.
		assertEquals(26, shadowOf(note).getNextStartedActivityForResult().requestCode);

		File dir = Files.createTempDirectory("export").toFile();
		note.onActivityResult(26, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		waitFor(() -> dir.list().length > 0 && !(ShadowDialog.getLatestDialog() instanceof TaskProgressDialog));
		// a picture of each note, in a folder named for the folder
		File pictures = dir.listFiles()[0];
		// Two notes give two pictures in that folder.
		assertEquals(2, pictures.list().length);
		for (File picture : pictures.listFiles()) {
			assertTrue(picture.getName(), picture.getName().endsWith(".png"));
			// Alpha 0 at pixel (0, 0) means the PNG kept a transparent corner.
			assertEquals(0, Color.alpha(BitmapFactory.decodeFile(picture.getPath()).getPixel(0, 0)));
		}
	}

	/** Taps a key of the lock screen's keypad: 0 to 8 are the digits 1 to 9, 10 is 0, 11 is OK. */
	private static void tapKey(View keypad, int key) {
		// The cell is the largest square that fits 3 columns and 4 rows, and the grid is centred
		// in the view.
		float cell = Math.min(keypad.getWidth() / 3f, keypad.getHeight() / 4f);
		// key % 3 is the column and key / 3 the row: key 11 is column 2, row 3, the bottom right
		// cell.
		float x = (keypad.getWidth() - cell * 3) / 2 + cell * (key % 3 + 0.5f);
		float y = (keypad.getHeight() - cell * 4) / 2 + cell * (key / 3 + 0.5f);
		// Down and up share the same time and point, making a tap.
		long t = SystemClock.uptimeMillis();
		keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void type(FiiNote note, String digits) {
		View keypad = note.findViewById(R.id.lock_pattern_view);
		for (char c : digits.toCharArray())
			tapKey(keypad, c == '0' ? 10 : c - '1');
	}

	@Test
	public void lockEntryAsksThePasswordTwiceButWithoutTheKeyAppStoresNoLock() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_protect));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.lockController.isVisible());
		note.findViewById(R.id.pattern_button).performClick();
		type(note, "1234");
		// Key 11 confirms the first entry; the status text then asks for it again.
		tapKey(note.findViewById(R.id.lock_pattern_view), 11);
		assertEquals(note.getString(2131296534), ((TextView) note.findViewById(R.id.lock_status_text)).getText().toString());
		// The second entry closes the lock screen without a tap on OK.
		type(note, "1234");

		assertFalse(note.lockController.isVisible());
		// No lock is stored; an activity with the key app's action is started in its place.
		assertNull(note.lockStore.lookup(notes.getPath(), "##Work"));
		assertEquals("com.selrara.key.fiinote.Action", shadowOf(note).getNextStartedActivity().getAction());
	}

	@Test
	public void lockEntryOnTheHomeScreenShowsItsLockScreen() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
		assertTrue(NoteStorage.getNotesStore().create(home, "##Work", 0xFF112233, null));
		// The list is refreshed so the new folder's row exists before it is long-pressed.
		home.categoryController.refreshList();
		shadowOf(Looper.getMainLooper()).idle();
		home.categoryController.rowBuilder.findRow(NoteStorage.getNotesStore().getPrefix() + "##Work").performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		pickFromLatest(home.getString(R.string.cat_protect));
		assertTrue(home.lockController.isVisible());
	}

	@Test
	public void changeLockEntryRemovesTheLockOnlyForItsPassword() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		// a folder locked before with the number 1234
		LockStore.putValue(note, notes.getPath(), "##Work", "lock_number:1234");
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_protect_edit));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.lockController.isVisible());
		// A wrong number leaves the lock screen up and the stored lock in place.
		type(note, "4321");
		tapKey(note.findViewById(R.id.lock_pattern_view), 11);
		assertTrue(note.lockController.isVisible());
		assertNotNull(note.lockStore.lookup(notes.getPath(), "##Work"));

		// The right number closes the screen without OK and removes the lock.
		type(note, "1234");
		assertFalse(note.lockController.isVisible());
		assertNull(note.lockStore.lookup(notes.getPath(), "##Work"));
	}

	/** Draws a pattern over the lock screen's 3 x 3 grid: dots numbered 1 to 9 row by row. */
	private static void draw(View grid, String dots) {
		// Cells are a third of the smaller side, centred both ways; dot '5' is index 4, column 1,
		// row 1, the middle.
		float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length(); i++) {
			int dot = dots.charAt(i) - '1';
			float x = (grid.getWidth() - cell * 3) / 2 + cell * (dot % 3 + 0.5f);
			float y = (grid.getHeight() - cell * 3) / 2 + cell * (dot / 3 + 0.5f);
			// The first dot presses down, later dots move, and an up at the last dot ends the
			// pattern.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length() - 1)
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	@Test
	public void patternLockOpensOnlyForTheDrawnPatternThatMatches() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		// a folder locked before with an L down the left column and along the bottom row
		LockStore.putValue(note, notes.getPath(), "##Work", "14789");
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_protect_edit));
		assertTrue(note.lockController.isVisible());
		// Across the top row and down the right column, not the stored pattern.
		draw(note.findViewById(R.id.lock_pattern_view), "12369");
		assertTrue(note.lockController.isVisible());
		assertEquals(note.getString(2131296535), ((TextView) note.findViewById(R.id.lock_status_text)).getText().toString());

		draw(note.findViewById(R.id.lock_pattern_view), "14789");
		assertFalse(note.lockController.isVisible());
		// The drawn pattern is kept in reservedKeyA once it matches, and the lock is removed.
		assertEquals("14789", LockStore.reservedKeyA);
		assertNull(note.lockStore.lookup(notes.getPath(), "##Work"));
	}

	@Test
	public void deleteEntryMovesTheFoldersNotesToTheTrashAndRestoreBringsThemBack() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		NoteFolder trash = NoteStorage.getTrashStore();
		String[] paths = addNotes(note, notes);
		NoteDocument open = AppSettings.currentNote;
		File file = new File(open.getNoteFilePath());
		// typed into the open note just before, with no autosave yet
		note.editor.getText().insert(0, "edited ");
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_delete_btn));
		// The trash entry is picked from the submenu as the destination.
		pickFromLatest("##trashbox/");
		waitFor(() -> trash.find(paths[0]) != null && trash.find(paths[1]) != null);
		assertNull(notes.find(paths[0]));
		// the open note, moved too, is reopened and not written back into the notes store
		waitFor(() -> AppSettings.currentNote != open);
		assertFalse(file.exists());
		// Budget, added last, is the open note, so its trashed copy holds the typed prefix.
		assertEquals("edited Budget text", NoteDocument.loadFromInfo(trash.find(open.pageName), 0, true, false).text.toString());

		// The trashed folder's row is keyed by the trash store's prefix.
		pick(note, trash.getPrefix() + "##Work", note.getString(R.string.trash_restore));
		waitFor(() -> notes.find(paths[0]) != null && notes.find(paths[1]) != null);
		assertNull(trash.find(paths[0]));
		assertEquals(2, notes.listPaths("##Work").length);
	}

	@Test
	public void moveEntryMovesTheFoldersNotesIntoANewFolder() throws Exception {
		FiiNote note = startWithFolder();
		NoteFolder notes = NoteStorage.getNotesStore();
		String[] paths = addNotes(note, notes);
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_move_btn));
		// into a folder of its own, named after it
		waitFor(() -> notes.listPaths("##Work").length == 0);
		// The notes land in ##Work (2), with the notes store path plus that name as their folder.
		assertEquals(2, notes.listPaths("##Work (2)").length);
		assertEquals(notes.getPath() + "##Work (2)", notes.find(paths[0]).folder);
	}

	@Test
	public void tagEntryPutsTheTagsLinkIntoTheOpenNote() throws Exception {
		FiiNote note = start();
		NoteFolder notes = NoteStorage.getNotesStore();
		assertTrue(notes.create(note, "travel", 0, null));
		note.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();
		// The entry's label is add_item_format with %s replaced by #travel.
		pick(note, notes.getPrefix() + "travel", note.getString(R.string.add_item_format).replace("%s", "#travel"));
		assertTrue(note.editor.getText().toString(), note.editor.getText().toString().contains("#travel"));
		AttachmentSpan2[] links = ((Spanned) note.editor.getText()).getSpans(0, note.editor.getText().length(), AttachmentSpan2.class);
		// The last attachment span in the text is the tag link just inserted.
		assertEquals("0_travel", links[links.length - 1].content.toString());
		// saved, the note is listed under the tag, and after a reload too
		note.saveNote();
		assertArrayEquals(new String[] {AppSettings.currentNote.pageName}, notes.listPaths("travel"));
		// Resetting and reinitialising storage makes the second listing come from what was saved.
		NoteStorage.resetStorage(false);
		NoteStorage.initStorage(note, true);
		assertArrayEquals(new String[] {AppSettings.currentNote.pageName}, NoteStorage.getNotesStore().listPaths("travel"));
	}
}
