/*
 * Robolectric tests for custom gestures. Each test starts FiiNote from a launcher intent and waits
 * until a current note is loaded. It then builds GestureBuilderActivity and CreateGestureActivity
 * by hand, because Robolectric only records activity starts, and passes the create screen's result
 * back to the list itself. Strokes are fed in as synthetic MotionEvents, and the main looper is
 * idled after each step so that posted work runs. Results are checked both in the views and in the
 * AppSettings gesture library, whose static state setUp and tearDown reset around every test.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.editor.gesture.CreateGestureActivity;
import com.selrara.fiinote.editor.gesture.GestureBuilderActivity;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Custom gestures: drawn on the create screen that the gesture list starts, listed, edited and
 * deleted there, and drawn with a finger in FiiNote (stylus-only writing) to run their action.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

	/**
	 * The Robolectric application, used to build intents, to write the stylusOnly preference and
	 * to start the activities.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// AppSettings and NoteStorage keep static state that outlives any activity, so they are
		// cleared after each test. If currentNote stayed set, the next test's start loop could
		// pass its check before the new note has loaded.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		// Runs only the tasks already due on the paused main looper and does not advance the
		// clock, so delayed tasks need idleFor, as in drawL.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** FiiNote from the launcher, then the gesture list of this app's storage. */
	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app.getPackageName(), FiiNote.class.getName());
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		// The note loads asynchronously, so this polls up to 200 times, 10 ms apart, until both
		// AppSettings.currentNote and the activity's current note are set. If that never happens
		// the loop simply ends and the test carries on.
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			idle();
			Thread.sleep(10);
		}
		// Reloads the library from the storage set up for this run, so that later gesture counts
		// start from what is stored.
		AppSettings.reloadGestureLibrary();
		return note;
	}

	/** An "L" drawn with one finger from (x, y): down 150 px, then right 150 px. */
	private static void drawL(View view, float x, float y) {
		// Every event shares down time t, and event times step by 20 ms, so the whole stroke spans
		// 420 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 15 px keep x fixed and take y from y to y+150, which is the vertical bar of
		// the L.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 15 * i, 0));
		// The second leg starts 200 ms after the down and adds 15 px to x per step, up to x+150 at
		// height y+150.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + 20 * i, MotionEvent.ACTION_MOVE, x + 15 * i, y + 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x + 150, y + 150, 0));
		// Advancing the looper clock by one second lets delayed tasks posted in response to the
		// stroke run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The list's add button, an L on the create screen with "Insert text: value", saved. */
	private GestureBuilderActivity createGesture(String value) throws Exception {
		GestureBuilderActivity list = Robolectric.buildActivity(GestureBuilderActivity.class, new Intent(app, GestureBuilderActivity.class)).setup().get();
		idle();
		// The button row is the third child of the list view's parent, and the add button is its
		// first child, so a layout change there breaks this lookup.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getListView().getParent()).getChildAt(2);
		buttons.getChildAt(0).performClick();
		// The recorded intent is used to build the create screen by hand, because nothing starts
		// it automatically.
		ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
		CreateGestureActivity creator = Robolectric.buildActivity(CreateGestureActivity.class, create.intent).setup().get();
		// On this screen the view with id cancel is the save button; the assertions before and
		// after drawL check that drawing a stroke is what enables it.
		View save = creator.findViewById(R.id.cancel);
		assertFalse(save.isEnabled());
		drawL(creator.findViewById(R.id.gestures_overlay), 60, 40);
		assertTrue(save.isEnabled());
		// the type preselected is "Insert text"
		((EditText) creator.findViewById(R.id.et__)).setText(value);
		save.performClick();
		assertTrue(creator.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
		// Hands the creator's result intent to the list as onActivityResult would, which is how
		// the new gesture reaches the list.
		shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(creator).getResultIntent());
		// The list fills asynchronously, so this polls up to 100 times; it returns even if the
		// list is still empty and leaves the count assertions to fail.
		for (int i = 0; i < 100 && list.getListAdapter().getCount() == 0; i++) {
			idle();
			Thread.sleep(10);
		}
		return list;
	}

	/** A tap on the first row of the list, then the entry at item of the menu it opens. */
	private static void menu(GestureBuilderActivity list, int item) {
		ListView rows = list.getListView();
		// A ListView has no child views until it is measured and laid out, so an explicit 480x600
		// pass is needed before row 0 can be clicked.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 600);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		idle();
		// item is an index into the list of the latest dialog, so the caller has to know the order
		// of the menu entries.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		idle();
	}

	@Test
	public void aGestureMadeOnTheCreateScreenRunsItsActionWhenDrawnInTheEditor() throws Exception {
		// The preference is committed before start so that FiiNote reads it when it is created.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("stylusOnly", true).commit();
		FiiNote note = start();
		createGesture("Hello");
		assertEquals("[9:Hello]", AppSettings.getGestureLibrary().getGestureEntries().toString());

		// writing mode, stylus only: a finger draws gestures, here elsewhere than made
		assertEquals("", note.editor.getText().toString());
		note.setMode(2, true);
		// The L is drawn at (100,120) rather than at the (60,40) used when it was created, so
		// recognition must not depend on where the stroke is placed.
		drawL(note.editor, 100, 120);
		assertEquals("Hello", note.editor.getText().toString());
	}

	@Test
	public void aGestureMadeAndRenamedWithoutAnAccountIsKept() throws Exception {
		start();
		// The account is reset after start, so the gesture is created and renamed with no account
		// present.
		Account.reset(false);
		GestureBuilderActivity list = createGesture("Hello");
		assertEquals(1, list.getListAdapter().getCount());
		menu(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et__)).setText("Goodbye");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Reloading from storage, rather than reading the library in memory, shows that the new
		// name was written out.
		AppSettings.reloadGestureLibrary();
		assertEquals("[9:Goodbye]", AppSettings.getGestureLibrary().getGestureEntries().toString());
	}

	@Test
	public void theListShowsEditsAndDeletesAGesture() throws Exception {
		start();
		GestureBuilderActivity list = createGesture("Hello");
		ListView rows = list.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so its text shows the adapter's
		// current data.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Insert text: Hello", ((TextView) row).getText().toString());

		// a tap on the row opens its menu: edit, then delete
		menu(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et__)).setText("Goodbye");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("Insert text: Goodbye", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
		assertEquals("[9:Goodbye]", AppSettings.getGestureLibrary().getGestureEntries().toString());

		menu(list, 1);
		// Deleting empties the adapter at once, and the reload below confirms the entry is also
		// gone from storage.
		assertEquals(0, rows.getAdapter().getCount());
		AppSettings.reloadGestureLibrary();
		// Both sides are compared as lists of array elements, so an empty entry collection of any
		// type equals the empty list.
		assertEquals(Arrays.asList(), Arrays.asList(AppSettings.getGestureLibrary().getGestureEntries().toArray()));
	}
}
