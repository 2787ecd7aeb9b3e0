/*
 * Exercises the storage layer directly against the Robolectric files directory. It covers
 * initStorage creating or finding fiinote under files/home, a NoteFolder index saved and read back
 * by a fresh instance, a NoteDocument saved and reloaded through the index, and a locked note that
 * opens only with its key. Each test first marks the storage paths unresolved and ends with a
 * storage reset.
 */
package com.selrara.fiinote.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.notes.NoteEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Opening the storage, the store index and saving, reading, locking and unlocking notes, as the app
 * does them through NoteStorage, NoteFolder and NoteDocument.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteStorageTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// the app's files dir is new for every test: have StoragePaths read it again
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	/**
	 * Under the test's files directory, where the assertions expect the fiinote directory to be
	 * created.
	 */
	private File home() {
		return new File(context.getFilesDir(), "home");
	}

	@Test
	public void initStorageCreatesTheFiinoteDirsThenFindsThem() {
		// -1 on this first run, when the directories are created; after a reset, the call with
		// create false finds them and returns 0.
		assertEquals(-1, NoteStorage.initStorage(context, true));
		assertTrue(new File(home(), "fiinote").isDirectory());
		assertEquals(home() + "/fiinote/", StoragePaths.getFiinoteDir());
		assertNotNull(NoteStorage.getNotesStore());
		assertNotNull(NoteStorage.getArchiveStore());
		assertNotNull(NoteStorage.getTrashStore());
		assertNotNull(TemplateStore.getInstance());
		assertNotNull(ShortcutStore.getInstance());

		NoteStorage.resetStorage(false);
		assertEquals(0, NoteStorage.initStorage(context, false));
	}

	@Test
	public void unreadableNotesIndexGivesErrorSeven() throws Exception {
		File index = new File(home(), "fiinote/notes/index.dat");
		index.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(index)) {
			out.write(9); // not the index version
		}
		// An index file whose first byte is not the expected version makes initStorage return 7
		// and leaves the notes store null.
		assertEquals(7, NoteStorage.initStorage(context, true));
		assertNull(NoteStorage.getNotesStore());
	}

	@Test
	public void noteFolderSavesItsIndexAndAFreshFolderReadsItBack() {
		NoteStorage.initStorage(context, true);
		NoteFolder store = new NoteFolder("##notes/", "notes/");
		assertTrue(store.load(context));
		// createNote with group "##Work" gives the entry the folder "##notes/##Work", as the
		// read-back below checks.
		NoteEntry entry = store.createNote(context, "##Work", null, 0);
		entry.tags.add("plan");
		// Gives the group "##Work" a colour, which colorFor returns after reloading.
		assertTrue(store.create(context, "##Work", 0xFF112233, null));
		assertTrue(store.save(context));
		assertTrue(new File(home(), "fiinote/notes/index.dat").isFile());

		NoteFolder fresh = new NoteFolder("##notes/", "notes/");
		assertTrue(fresh.load(context));
		NoteEntry read = fresh.find(entry.fileName);
		assertNotNull(read);
		assertEquals("##notes/##Work", read.folder);
		assertEquals(entry.date, read.date);
		assertTrue(read.tags.contains("plan"));
		assertArrayEquals(new String[] {entry.fileName}, fresh.listPaths("##notes/##Work"));
		// listPaths also takes a tag: "plan" lists the note that carries it.
		assertArrayEquals(new String[] {entry.fileName}, fresh.listPaths("plan"));
		assertEquals(0xFF112233, fresh.colorFor("##Work"));
		// An unknown name gives null rather than an error.
		assertNull(fresh.find("no-such-note"));
	}

	private NoteDocument saveNewNote(String text) {
		// Saves a new note into ##notes/##unfiled and returns the document, whose pageName the
		// save has filled in.
		NoteDocument doc = new NoteDocument("##notes/##unfiled", null, null, null);
		doc.text = new FiiSpannableStringBuilder(text);
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		return doc;
	}

	private static NoteDocument reload(NoteDocument doc) {
		NoteEntry entry = NoteStorage.findNote(doc.pageName, null);
		assertNotNull(entry);
		NoteDocument read = NoteDocument.loadFromInfo(entry, -1, false, false);
		assertNotNull(read);
		return read;
	}

	@Test
	public void savedNoteIsReadBackFromItsNoteFile() {
		NoteStorage.initStorage(context, true);
		NoteDocument doc = saveNewNote("Shopping list for Monday");

		// The note file lives at notes/<page>.notz/<page>.note under the fiinote directory, and
		// getNoteFilePath points to the same place.
		File file = new File(home(), "fiinote/notes/" + doc.pageName + ".notz/" + doc.pageName + ".note");
		assertTrue(file.isFile());
		assertEquals(file.getPath(), new File(doc.getNoteFilePath()).getPath());

		NoteDocument read = reload(doc);
		assertEquals("Shopping list for Monday", read.text.toString());
		assertEquals(doc.createdAt, read.createdAt);
		assertFalse(read.encrypted);

		// the entry reached the index on disk too
		NoteFolder fresh = new NoteFolder("##notes/", "notes/");
		assertTrue(fresh.load(context));
		assertNotNull(fresh.find(doc.pageName));
	}

	@Test
	public void lockedNoteOpensOnlyWithTheVaultKey() throws Exception {
		NoteStorage.initStorage(context, true);
		NoteDocument doc = saveNewNote("Secret plans");

		// as the lock dialog does it
		doc.encryptWith("vault-key");
		// The value stored here comes back later as the hint when a wrong key is given.
		doc.cipherSalt = "hint";
		doc.encrypted = true;
		doc.unlockKey = null;
		// All three dirty flags are set, so the save writes the note out again in its encrypted
		// form.
		doc.dirtyText = doc.dirty = doc.body.layoutDirty = true;
		assertTrue(doc.saveNote(context, false, false, true));
		// ISO-8859-1 maps each byte to one character, so the raw file can be searched for the
		// plain text without decoding errors.
		String raw = new String(Files.readAllBytes(new File(doc.getNoteFilePath()).toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(raw.contains("Secret plans"));

		NoteDocument locked = reload(doc);
		assertTrue(locked.encrypted);
		assertEquals("hint", locked.cipherSalt);
		try {
			// A wrong key must throw, and unlockKey stays null afterwards.
			locked.loadEncrypted("wrong-key");
			fail("opened with the wrong key");
		} catch (Exception expected) {
		}
		assertNull(locked.unlockKey);
		locked.loadEncrypted("vault-key");
		assertEquals("Secret plans", locked.text.toString());

		// unlocking for good through the store: a wrong key gives back the hint, the right one
		// saves the note in the clear
		NoteFolder store = NoteStorage.getNotesStore();
		String[] names = {doc.pageName};
		// applyTextToNotes returns the hint when the key does not fit and null when every note was
		// unlocked.
		assertEquals("hint", NoteStorage.applyTextToNotes(context, store, names, "wrong-key"));
		assertNull(NoteStorage.applyTextToNotes(context, store, names, "vault-key"));
		NoteDocument open = reload(doc);
		assertFalse(open.encrypted);
		assertEquals("Secret plans", open.text.toString());
	}
}
