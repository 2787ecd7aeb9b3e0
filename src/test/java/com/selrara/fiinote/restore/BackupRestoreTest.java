/*
 * Robolectric tests that drive FiiNote as a user would. Each test starts the app from its launcher
 * intent, adds notes through the editor, and clicks the menu entries that export, import or move
 * the notes. File pickers are never shown: the test reads the request code they were started for
 * and feeds a path back through onActivityResult. Results arrive later, so the helpers poll by
 * idling the main looper with short sleeps until a condition holds or a round limit runs out.
 * State is kept in static fields of AppSettings, NoteStorage, StoragePaths and BackupRestore and
 * shared across tests. A restart is checked by seeing FiiNote started again and the old activity
 * finishing, then replayed by calling start().
 */
package com.selrara.fiinote.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.category.CategoryMenuTest;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuPanel2;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Backup and restore from the menu's second page (LeftMenuPanel2) of the launcher's FiiNote: its
 * export entry writes the backup zip, its import entry restores one or undoes the last restore.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// storageState is static, so it is set here before every test and no value left by an
		// earlier test carries over.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// Clears the static flags and the loaded storage so that the next test's start() reads
		// everything anew.
		BackupRestore.restored = false;
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	/**
	 * Each round runs the main looper's pending work, then sleeps 10 ms so other threads can post
	 * more; the callers bound their loops at 200 or 300 rounds.
	 */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts FiiNote from the launcher, as after a restart with the storage read anew. */
	private FiiNote start() throws Exception {
		// Dropping the loaded storage and the current note is what makes this start behave like a
		// fresh process.
		NoteStorage.resetStorage(false);
		AppSettings.currentNote = null;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		// Resolving the launcher activity through the package manager checks that the manifest
		// really declares one for the package.
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		// The first note is set asynchronously, so this waits up to 200 rounds for
		// AppSettings.currentNote to appear.
		for (int i = 0; i < 200 && AppSettings.currentNote == null; i++)
			idle(1);
		return note;
	}

	private static String addNote(FiiNote note, String text) throws InterruptedException {
		String previous = note.getCurrentNote().fileName;
		note.newNote();
		// newNote() swaps in the new note later, so this waits until the current file name differs
		// from the one before.
		for (int i = 0; i < 200 && note.getCurrentNote().fileName.equals(previous); i++)
			idle(1);
		note.editor.append(text);
		note.saveNote();
		return note.getCurrentNote().fileName;
	}

	private static void openMenuPage(FiiNote note) {
		// The panel is shown first, and LeftMenuPanel2 is then built over it; after that the
		// entries bar_pro, webnote and bar_credit can be found and clicked.
		note.dataCache.showPanel(R.layout.btn_category, false, true, LeftMenuPanel3.firstHandler);
		new LeftMenuPanel2(note, false);
	}

	/** Picks the import entry's choice, which restarts the app; the restart is checked and run. */
	private FiiNote importAndRestart(FiiNote note, int choice) throws Exception {
		openMenuPage(note);
		note.findViewById(R.id.webnote).performClick();
		// The import entry opens a list dialog, and choice is the index of the item clicked.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(choice);
		idle(1);
		return note;
	}

	private FiiNote restarted(FiiNote note) throws Exception {
		// the latest start comes first; the file pickers' starts before it go too
		Intent restart = shadowOf(note).getNextStartedActivity();
		// Emptying the queue means a later call to restarted() finds only starts made after this
		// point.
		while (shadowOf(note).getNextStartedActivity() != null)
			;
		assertEquals(FiiNote.class.getName(), restart.getComponent().getClassName());
		// The old activity must be finishing, or the relaunch would run alongside a live copy.
		assertTrue(note.isFinishing());
		return start();
	}

	@Test
	public void backupZipRestoredGivesBackItsNotesAndUndoBringsBackTheReplacedOnes() throws Exception {
		FiiNote note = start();
		String plan = addNote(note, "Plan");
		String budget = addNote(note, "Budget");
		openMenuPage(note);
		note.findViewById(R.id.bar_pro).performClick();
		idle(1);
		// Export first starts a picker for the target directory; the test only checks its request
		// code and then answers it with a temporary directory.
		assertEquals(22, shadowOf(note).getNextStartedActivityForResult().requestCode);
		File dir = Files.createTempDirectory("backup").toFile();
		note.onActivityResult(22, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		// A file showing up is not enough; the loop waits until CategoryMenuTest.isZip accepts the
		// first file, up to 300 rounds.
		for (int i = 0; i < 300 && !(dir.list().length > 0 && CategoryMenuTest.isZip(dir.listFiles()[0])); i++)
			idle(1);
		File zip = dir.listFiles()[0];
		assertTrue(zip.getName(), zip.getName().endsWith(".b.zip"));

		// This note is added after the backup, so the restore should drop it and the undo should
		// bring it back.
		String extra = addNote(note, "Extra");
		// the import entry's second choice picks the zip file
		importAndRestart(note, 1);
		assertEquals(19, shadowOf(note).getNextStartedActivityForResult().requestCode);
		note.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", zip.getPath()));
		// restored, a dialog asks for the restart
		for (int i = 0; i < 300 && !BackupRestore.hasBackup(); i++)
			idle(1);
		// hasBackup() turns true before the restart dialog is shown, so a few more rounds let it
		// appear.
		idle(10);
		AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(note.getString(R.string.restart_required), shadowOf(restart).getMessage().toString());
		// In this dialog the negative button leads to the restart that restarted() then checks.
		restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1);
		note = restarted(note);
		NoteFolder notes = NoteStorage.getNotesStore();
		assertNotNull(notes.find(plan));
		assertNotNull(notes.find(budget));
		assertNull(notes.find(extra));

		// the first choice undoes the last restore
		note = restarted(importAndRestart(note, 0));
		assertNotNull(NoteStorage.getNotesStore().find(extra));
	}

	@Test
	public void mainScreenRestoreOfABackupWithTwoCalendarMonthsRunsToItsLastStep() throws Exception {
		FiiNote note = start();
		String plan = addNote(note, "Plan");
		// Two empty month files give the backup a calendar folder with more than one entry for the
		// restore to walk through.
		File calendar = new File(StoragePaths.getFiinoteDir() + "calendar/");
		calendar.mkdirs();
		new File(calendar, "2026-1.ntc").createNewFile();
		new File(calendar, "2026-2.ntc").createNewFile();
		File dir = Files.createTempDirectory("backup").toFile();
		BackupRestore.exportBackup(note, dir.getPath(), 1);
		for (int i = 0; i < 300 && !(dir.list().length > 0 && CategoryMenuTest.isZip(dir.listFiles()[0])); i++)
			idle(1);

		// This calls the restore directly, without the menu, reading the zip that exportBackup
		// wrote.
		BackupRestore.restoreStream(note, new FileInputStream(dir.listFiles()[0]), true);
		// its last step dates the restored notes from today's midnight on
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// The dates are set by the restore's last step, which finishes later, so the loop polls
		// until the date of plan equals the midnight computed above.
		for (int i = 0; i < 300 && NoteStorage.getNotesStore().find(plan).date != midnight.getTimeInMillis(); i++)
			idle(1);
		assertEquals(midnight.getTimeInMillis(), NoteStorage.getNotesStore().find(plan).date);
	}

	@Test
	public void storageRowOpensThePanelWhoseMoveTakesTheNotesToTheSdCardWhereTheyOpenAfterARestart() throws Exception {
		// a device's external directory never changes, while Robolectric gives each test a new one
		StoragePaths.externalStorageDir.mkdirs();
		// Points Robolectric's external storage at the same directory that StoragePaths uses, so
		// the move and the later start agree on where the notes are.
		ShadowEnvironment.setExternalStorageDirectory(StoragePaths.externalStorageDir.toPath());
		FiiNote note = start();
		String plan = addNote(note, "Plan");
		openMenuPage(note);
		idle(1);
		// A height of 0 would mean the storage row was never laid out, and then clicking it would
		// not test what a user sees.
		assertTrue(note.findViewById(R.id.bar_credit).getHeight() > 0);
		note.findViewById(R.id.bar_credit).performClick();
		idle(1);
		ArrayList<View> move = new ArrayList<>();
		// The move button is found by its visible text; exactly one such view must exist and be
		// shown.
		note.getWindow().getDecorView().findViewsWithText(move, note.getString(R.string.move_to), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, move.size());
		assertTrue(move.get(0).isShown());
		move.get(0).performClick();
		// moved, a dialog tells where the notes are now and its OK ends the app
		for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++)
			idle(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1);
		// Starting afresh reads the storage location again, which must now be the fiinote folder
		// under the external root, with the moved note open.
		note = start();
		assertEquals(StoragePaths.externalRootDir + "fiinote/", StoragePaths.getFiinoteDir());
		assertEquals(plan, note.getCurrentNote().fileName);
		assertEquals("Plan", note.editor.getText().toString());
	}
}
