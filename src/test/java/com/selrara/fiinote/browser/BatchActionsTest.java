/*
 * Drives BrowserActivity's actions on checked notes end to end under Robolectric. Each test saves
 * notes into a Work folder of a fresh notes store, starts the list, marks rows through the
 * adapter's checked array, and then clicks popup menu rows and dialog buttons by position. Results
 * are read from the stored NoteEntry, often after reloading storage from disk, so each test shows
 * that a change was saved and not only held in memory. AsyncTask work runs inline and idle()
 * drains the main looper after every click, so dialogs and list reloads have settled before the
 * next line looks at them. Menu entries are picked by index, so these tests follow the menus'
 * current order.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Actions on the checked notes of the note list (password, priority colour, date), dragging a
 * note to another place, and the amount statistics of calculation notes.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchActionsTest {

	private Context context;
	private BrowserActivity activity;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// Background tasks run synchronously on the calling thread, so saves, moves and copies
		// finish inside the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
		// Creates the Work folder with a colour; create returns false on failure, and the
		// assertion catches that.
		assertTrue(NoteStorage.getNotesStore().create(context, "##Work", 0xFF336699, null));
		// The list opens on this folder, which is where every helper saves its notes.
		AppSettings.setCurrentFolder("##notes/##Work");
	}

	@After
	public void tearDown() {
		// Puts back the default executor so the inline one does not reach other test classes.
		ShadowPausedAsyncTask.reset();
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Saves a titled note into Work with a chosen creation time, which the date and statistics
	 * tests depend on, and fails at once if saveNote does. The returned document's pageName is how
	 * the list and store find the note later.
	 */
	private NoteDocument note(String title, String text, long created) {
		NoteDocument doc = new NoteDocument("##notes/##Work", null, null, null);
		doc.setTitle(title);
		doc.text = new FiiSpannableStringBuilder(text);
		doc.createdAt = created;
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		return doc;
	}

	private void start() {
		// Builds a new activity each time it is called, and the idle lets the first list load
		// finish. Tests call it again when they need a clean screen.
		activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(context, BrowserActivity.class)).setup().get();
		idle();
	}

	private void check(NoteDocument... notes) {
		// Rows are marked directly in the adapter once selection mode is on. indexOf looks each
		// note up by pageName, so the note must already be listed.
		activity.enterSelectionMode();
		for (NoteDocument doc : notes) {
			activity.adapter.checked[activity.adapter.indexOf(doc.pageName)] = true;
		}
	}

	private static void pick(int index) {
		// Clicks a row of the most recently shown popup. Calls in a row walk nested menus, because
		// each click opens the next popup.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(menu).performItemClick(index);
		idle();
	}

	private static NoteEntry entry(NoteDocument doc) {
		// Looks the note up in the notes store afresh, so it reflects the latest save, move or
		// change of priority.
		return NoteStorage.getNotesStore().find(doc.pageName);
	}

	@Test
	public void thePasswordOfTheCheckedLockedNotesIsTakenOffWithTheRightOne() throws Exception {
		NoteDocument secret = note("Secret", "Secret plans\n", System.currentTimeMillis());
		// The note is encrypted with vault-key and unlockKey is cleared, so the saved copy is
		// locked with no key kept. The dirty flags force text, note and layout to be written
		// again.
		secret.encryptWith("vault-key");
		secret.cipherSalt = "hint";
		secret.encrypted = true;
		secret.unlockKey = null;
		secret.dirtyText = secret.dirty = secret.body.layoutDirty = true;
		assertTrue(secret.saveNote(context, false, false, true));
		start();
		assertTrue(entry(secret).locked);
		check(secret);
		// the menu of the checked notes: its fourth entry is the password
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		pick(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The password field, found by its view id in the dialog.
		EditText password = dialog.findViewById(2131165353);
		password.setText("wrong-key");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A wrong password keeps the dialog open and writes nothing, so the note stays locked.
		assertTrue(dialog.isShowing());
		assertTrue(entry(secret).locked);
		password.setText("vault-key");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Loading from storage shows the decrypted text was written back, not only unlocked in
		// memory.
		NoteDocument open = NoteDocument.loadFromInfo(entry(secret), -1, false, false);
		assertFalse(open.encrypted);
		assertEquals("Secret plans\n", open.text.toString());
		assertFalse(entry(secret).locked);
	}

	/** The colour button of the selection bar, then a colour of its popup. */
	private void colour(int id) {
		// Opens the colour popup, clicks the view with the given id in it, and then lets the
		// change settle.
		activity.onButtonClick(activity.findViewById(2131165746));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void theColourPopupGivesTheCheckedNotesAPriorityAndItsStarTakesItOff() {
		NoteDocument milk = note("Milk", "Milk text\n", System.currentTimeMillis());
		NoteDocument bread = note("Bread", "Bread text\n", System.currentTimeMillis());
		NoteDocument plan = note("Plan", "Plan text\n", System.currentTimeMillis());
		start();
		check(milk, bread);
		colour(2131165375);
		// Picking a colour also leaves selection mode, so bread has to be checked again before the
		// second pick.
		assertFalse(activity.selectionMode);
		check(bread);
		colour(2131165373);
		// Reloading from disk shows milk kept priority 2 while bread went back to 0. Plan was
		// never checked and stays at 0.
		NoteStorage.resetStorage(false);
		NoteStorage.initStorage(context, true);
		assertEquals(2, entry(milk).priority);
		assertEquals(0, entry(bread).priority);
		assertEquals(0, entry(plan).priority);
	}

	@Test
	public void theDateDialogMovesTheCheckedNotesToThePickedDayKeepingTheirTime() {
		// Both notes are created at 9:30 on this day. The date dialog opens on it, and after the
		// move both notes sit at 9:30 on the picked day.
		Calendar created = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 30);
		NoteDocument milk = note("Milk", "Milk text\n", created.getTimeInMillis());
		NoteDocument bread = note("Bread", "Bread text\n", created.getTimeInMillis());
		start();
		check(milk, bread);
		// the menu of the checked notes: its fifth entry is the date
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		pick(4);
		DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2024, dialog.getDatePicker().getYear());
		assertEquals(5, dialog.getDatePicker().getDayOfMonth());
		// Calendar months are zero-based, so DECEMBER is 11. The constant keeps the intended month
		// clear.
		dialog.updateDate(2023, Calendar.DECEMBER, 24);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		long moved = new GregorianCalendar(2023, Calendar.DECEMBER, 24, 9, 30).getTimeInMillis();
		assertEquals(moved, entry(milk).date);
		assertEquals(moved, entry(bread).date);
	}

	@Test
	public void aNoteDraggedOntoAnotherIsPlacedNextToItWithItsDate() {
		// The notes are an hour apart, which sets the list order First, Second, Third.
		long day = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 0).getTimeInMillis();
		NoteDocument first = note("First", "1\n", day);
		note("Second", "2\n", day + 3600000);
		NoteDocument third = note("Third", "3\n", day + 7200000);
		start();
		assertEquals(Arrays.asList("First", "Second", "Third"), titles());
		// Third is dropped on First's row. It lands right after First and takes First's date, so
		// Second, an hour later, now follows it.
		drag(activity.adapter.indexOf(third.pageName), activity.adapter.indexOf(first.pageName));
		assertEquals(Arrays.asList("First", "Third", "Second"), titles());
		assertEquals(day, entry(third).date);
		// the new order is saved
		NoteStorage.resetStorage(false);
		NoteStorage.initStorage(context, true);
		// The running activity reloads its list from the storage that was just read back from
		// disk.
		activity.reloadList(false, false);
		assertEquals(Arrays.asList("First", "Third", "Second"), titles());
	}

	/**
	 * The label of each row in adapter order, as given by getLabel(false).
	 */
	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < activity.adapter.getCount(); i++)
			titles.add(activity.adapter.getEntry(i).entry.getLabel(false));
		return titles;
	}

	/** A long press on a row, then the finger moves to another row and lifts. */
	private void drag(int from, int to) {
		// getChildAt counts only visible rows, so each position is offset by the first visible
		// one. The drag starts only once the long-click listener accepts it by returning true, and
		// the move and the lift both land 5 px inside the target row.
		ListView list = activity.listView;
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, from, list.getItemIdAtPosition(from)));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, target.getTop() + 5, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, target.getTop() + 5, 0));
		idle();
	}

	@Test
	public void theStatisticsAddUpTheAmountsOfThisMonthsCalculationNotesByTag() {
		// a tag names the block after it and the untagged blocks that follow
		FiiSpannableStringBuilder lunch = new FiiSpannableStringBuilder("Food\n+12.5\nbread\n+7.5\n");
		// Tags the first four characters, Food, so both +12.5 and +7.5 count under Food. The
		// second note has no tag, so its +3 and +4 stay untagged.
		SpanUtils.applySpan(lunch, 0, 4, 1, "0_Food");
		calc(lunch, 2);
		calc(new FiiSpannableStringBuilder("+3\nbus\n+4\n"), 2);
		calc(new FiiSpannableStringBuilder("+100\n"), 3);
		start();
		// the search bar's menu: its one entry shows the statistics
		activity.onButtonClick(activity.findViewById(2131165745));
		// Opens the search bar's menu; showing the statistics sets filterType to 9.
		activity.onButtonClick(activity.findViewById(2131165748));
		pick(0);
		assertEquals(9, activity.filterType);
		// Amounts are right-aligned with two decimals. 12.5+7.5 gives Food 20.00, 3+4 gives the
		// untagged 7.00, and their sum below the dashes is 27.00. The type 3 note's 100 appears
		// only under Income.
		assertEquals("Summary     Chart \n\n\n"
				+ "Expenses \n\n+        20.00 Food \n+         7.00\n--------------\n+        27.00\n\n"
				+ "Income \n\n+       100.00\n--------------\n+       100.00\n\n", activity.statsText.getText().toString());
	}

	@Test
	public void copyToTheNotesRootAsksForTheFolderAndAddsTheNotesThereKeepingTheOriginals() throws Exception {
		NoteDocument milk = note("Milk", "Milk text\n", System.currentTimeMillis());
		NoteDocument bread = note("Bread", "Bread text\n", System.currentTimeMillis());
		// Home already holds Eggs, so the copy has to add to Home and not replace what is there.
		assertTrue(NoteStorage.getNotesStore().create(context, "##Home", 0xFF669933, null));
		NoteDocument eggs = new NoteDocument("##notes/##Home", null, null, null);
		eggs.setTitle("Eggs");
		eggs.dirtyText = true;
		assertTrue(eggs.saveNote(context, false, false, true));
		// the launcher starts the editor, whose list button opens the folder's notes
		FiiNote editor = Robolectric.buildActivity(FiiNote.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		// Waits up to 200 rounds, 10 ms apart, until the editor has opened a note, and only then
		// switches to the list.
		for (int i = 0; i < 200 && AppSettings.currentNote == null; i++) {
			idle();
			Thread.sleep(10);
		}
		editor.switchToList(true, false);
		// The list is built from the intent the editor started, so it opens the way the editor
		// opens it.
		activity = Robolectric.buildActivity(BrowserActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		idle();
		// the selection menu's second entry is Copy to, its first entry Notes/...
		check(milk, bread);
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		pick(1);
		pick(0);
		// The folder rows follow listPaths order, so Home's index in that array is the row to tap.
		String[] folders = NoteStorage.listPaths("##notes/##Work", false, "##notes/");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(Arrays.asList(folders).indexOf("##notes/##Home"));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<String> home = new ArrayList<>();
		for (String name : NoteStorage.getNotesStore().listPaths("##Home"))
			home.add(NoteStorage.getNotesStore().find(name).getLabel(false));
		home.sort(null);
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), home);
		// Copying into Home leaves its folder colour as it was.
		assertEquals(0xFF669933, NoteStorage.getNotesStore().colorFor("##Home"));
		assertEquals("##notes/##Work", entry(milk).folder);
		assertEquals("##notes/##Work", entry(bread).folder);
	}

	@Test
	public void newFolderInTheMoveListAsksForAFolderNameAndMovesTheNotesIntoIt() {
		NoteDocument milk = note("Milk", "Milk text\n", System.currentTimeMillis());
		start();
		// Move, Notes/..., then the row New folder...
		check(milk);
		// The first pick is Move and the second is the notes root. The folder list then offers
		// ##notes/$$$$ as the new-folder row.
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		pick(0);
		pick(0);
		String[] folders = NoteStorage.listPaths("##notes/##Work", false, "##notes/");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(Arrays.asList(folders).indexOf("##notes/$$$$"));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.TextView title = dialog.getWindow().getDecorView().findViewById(com.selrara.fiinote.R.id.title);
		assertEquals(context.getString(com.selrara.fiinote.R.string.sug_create_new_folder), title.getText().toString());
		EditText name = dialog.findViewById(com.selrara.fiinote.R.id.et_input);
		// The name field shows a non-empty hint before anything is typed.
		assertFalse(name.getHint().toString().isEmpty());
		name.setText("Trips");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming Trips creates ##notes/##Trips and moves milk into it.
		assertEquals("##notes/##Trips", entry(milk).folder);
	}

	/**
	 * A calculation note of the given display type, created now unless a time is passed. The
	 * statistics select notes by this type and by month.
	 */
	private void calc(FiiSpannableStringBuilder text, int type) {
		calc(text, type, System.currentTimeMillis());
	}

	private void calc(FiiSpannableStringBuilder text, int type, long created) {
		NoteDocument doc = new NoteDocument("##notes/##Work", null, null, null);
		doc.text = text;
		doc.createdAt = created;
		doc.displayMode = type;
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
	}

	@Test
	public void theListFiltersByDateMovesAndCopiesCheckedNotesAndOpensTheEditorAndTheCalendar() {
		Calendar lastMonth = new GregorianCalendar();
		lastMonth.add(Calendar.MONTH, -1);
		// A +42 note dated last month, which this month's statistics must leave out.
		calc(new FiiSpannableStringBuilder("+42\n"), 2, lastMonth.getTimeInMillis());
		NoteDocument milk = note("Milk", "Milk text\n", System.currentTimeMillis());
		NoteDocument bread = note("Bread", "Bread text\n", System.currentTimeMillis());
		assertTrue(NoteStorage.getNotesStore().create(context, "##Home", 0xFF669933, null));
		start();
		// the statistics show this month's amounts; the earlier date before it shows last month's
		activity.onButtonClick(activity.findViewById(2131165745));
		activity.onButtonClick(activity.findViewById(2131165748));
		pick(0);
		assertFalse(activity.statsText.getText().toString().contains("42.00"));
		// Steps the statistics back one month, bringing in the last-month note.
		activity.prevRangeView.performClick();
		assertTrue(activity.statsText.getText().toString().contains("+        42.00"));
		// Leaving the statistics and switching to Work again brings back the plain list before any
		// rows are checked.
		activity.onBackPressed();
		idle();
		activity.switchFolder("##notes/##Work", -1);
		idle();

		// move: the selection menu's first entry, the notes root, then its folder Home
		check(milk);
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		pick(0);
		pick(0);
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = folders.getListView();
		// Walks listPaths until Home's row is found. That row index is then the one tapped in the
		// dialog's list.
		int row = 0;
		while (!"##notes/##Home".equals(NoteStorage.listPaths("##notes/##Work", false, "##notes/")[row]))
			row++;
		shadowOf(choices).performItemClick(row);
		idle();
		// After the move, milk is the only note in Home.
		assertEquals(Arrays.asList(milk.pageName), Arrays.asList(NoteStorage.getNotesStore().listPaths("##Home")));
		// copy: the second entry, then the folder worked in last
		AppSettings.setLastFolder("##notes/##Home");
		// With a last folder set, the copy entry goes straight to Home with no folder dialog, so
		// bread is copied there at once.
		check(bread);
		BrowserActivity.showMenuFor(activity, activity.selectionMenuButton);
		pick(1);
		pick(0);
		List<String> home = new ArrayList<>();
		for (String name : NoteStorage.getNotesStore().listPaths("##Home"))
			home.add(NoteStorage.getNotesStore().find(name).getLabel(false));
		assertEquals(Arrays.asList("Bread", "Milk"), home.stream().sorted().collect(java.util.stream.Collectors.toList()));

		// a tapped row opens the editor on its note
		start();
		// A tap on bread's row starts the editor and records bread as the note to open.
		shadowOf(activity.listView).performItemClick(activity.adapter.indexOf(bread.pageName));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), editor.getComponent().getClassName());
		assertEquals(bread.pageName, AppSettings.openNoteName);
		// the main menu's calendar entry opens the calendar
		start();
		activity.onButtonClick(activity.findViewById(2131165747));
		// The seventh entry of the main menu starts CalendarActivity.
		pick(6);
		assertEquals(CalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
