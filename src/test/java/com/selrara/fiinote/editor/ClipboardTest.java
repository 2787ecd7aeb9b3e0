/*
 * Robolectric tests of the FiiNote activity's copy and paste. Each test launches the activity with
 * a launcher intent and waits for a current note. It then creates fresh notes and sends Ctrl+A,
 * Ctrl+C and Ctrl+V key events to the editor. The main looper is idled repeatedly so background
 * loading and copying can finish before the pasted text and attachment files are checked. The
 * static AppSettings and NoteStorage state is reset after each test.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Copy and paste of notes in FiiNote as the launcher starts it (ClipboardController behind the
 * editor's Ctrl+A, Ctrl+C and Ctrl+V).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// Assigned after AppTestSetup.start, so every test begins from this storage state value.
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// These statics outlive a test, so they are cleared; otherwise the next start() wait could
		// pass at once on a stale note.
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

	/** Idles the main looper until the condition holds (loader and task threads run meanwhile). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after at most 300 rounds of about 10 ms without failing, so a timeout shows up
		// only as a later assertion failure.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String newNote(FiiNote note) throws InterruptedException {
		// Captured before newNote so the wait can tell when the page name changes; a null previous
		// name never equals a real one.
		String previous = AppSettings.currentNote == null ? null : AppSettings.currentNote.pageName;
		note.newNote();
		waitFor(() -> AppSettings.currentNote != null && !AppSettings.currentNote.pageName.equals(previous));
		return AppSettings.currentNote.pageName;
	}

	private static void ctrl(FiiNote note, int key) {
		// Only a key-down with the Ctrl meta state is dispatched; no key-up is sent.
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, KeyEvent.META_CTRL_ON));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void copiedNoteWithItsAttachmentPastesIntoAnotherNote() throws Exception {
		FiiNote note = start();
		newNote(note);
		String firstDir = AppSettings.currentNote.getAttachDir();
		new File(firstDir).mkdirs();
		Files.write(new File(firstDir, "list.txt").toPath(), "eggs".getBytes(StandardCharsets.UTF_8));
		note.editor.append("See ");
		note.editor.setSelection(note.editor.length());
		// The file was written to this note's attachment folder first, and the cursor sits after
		// "See ", so the label follows it.
		note.editor.categoryController.addAudio("list.txt", "the list", false, true, false);
		String copied = note.editor.getText().toString();
		assertTrue(copied.startsWith("See the list"));

		ctrl(note, KeyEvent.KEYCODE_A);
		ctrl(note, KeyEvent.KEYCODE_C);
		// Copying finishes in the background; attachPaths being set marks that the clip is ready
		// to paste.
		waitFor(() -> note.sectionItems.attachPaths != null);

		newNote(note);
		String secondDir = AppSettings.currentNote.getAttachDir();
		ctrl(note, KeyEvent.KEYCODE_V);
		waitFor(() -> note.editor.length() > 0);
		assertEquals(copied, note.editor.getText().toString());
		// The same file must now exist in the second note's own attachment folder, showing that
		// paste copied it there.
		assertEquals("eggs", new String(Files.readAllBytes(new File(secondDir, "list.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void textCopiedInAnotherAppWinsOverTheSavedClip() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("Ours");
		ctrl(note, KeyEvent.KEYCODE_A);
		ctrl(note, KeyEvent.KEYCODE_C);

		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("other", "Theirs"));
		newNote(note);
		ctrl(note, KeyEvent.KEYCODE_V);
		waitFor(() -> note.editor.length() > 0);
		assertEquals("Theirs", note.editor.getText().toString());
	}
}
