/*
 * Runs sign-up, login and sync against the StubServer that AppTestSetup.start returns. Before each
 * test, the device storage is wiped to an empty, signed-out state, and AsyncTask work runs inline,
 * so idling the main looper finishes the login dialog's sync. Notes are saved directly through
 * NoteDocument, and switchAccount goes through LoginDialog as the app does. Later syncs call
 * AdHelper directly and check its return codes and the server's contents. Two device states are
 * swapped by renaming the fiinote directory aside and back.
 */
package com.selrara.fiinote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.stubserver.StubServer;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Sync with the server stand-in as the app runs it: AdHelper signs in and registers, and
 * LoginDialog.switchAccount takes the account and runs the sync (SyncResultTask: SyncUploader up,
 * NoteSyncResult down) behind its progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Static so it keeps counting across tests; each test gets a fresh name: tester1, tester2 and
	 * so on.
	 */
	private static int users;
	private Context context;
	private StubServer server;
	private Activity activity;

	@Before
	public void freshDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = AppTestSetup.start(context);
		// the progress dialog's task runs at once; its result waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		wipeDevice();
	}

	@After
	public void dropStorage() {
		NoteStorage.resetStorage(true);
		ShadowPausedAsyncTask.reset();
	}

	/** The app's data as on a new device: no notes, signed out. */
	private void wipeDevice() {
		NoteStorage.resetStorage(true);
		StoragePaths.initDirs(context);
		FileUtils.deleteRecursively(new File(StoragePaths.getFiinoteDir()));
		FileUtils.deleteRecursively(new File(StoragePaths.getSyncDir()));
		// Either -1, when the storage was created, or 0, when it was found, is accepted.
		assertTrue(NoteStorage.initStorage(context, true) <= 0);
	}

	private static NoteDocument saveNote(Context context, String title, String text) {
		NoteDocument doc = new NoteDocument(NoteStorage.getNotesStore().getPath(), null, null, null);
		doc.setTitle(title);
		doc.text = new FiiSpannableStringBuilder(text);
		doc.dirtyText = true;
		doc.createdAt = System.currentTimeMillis();
		assertTrue(doc.saveNote(context, true, false, true));
		return doc;
	}

	private static String newUser() {
		// Pre-increment, so the first name is "tester1".
		return "tester" + ++users;
	}

	private static RegisterResult register(String name) {
		RegisterResult result = AdHelper.register(0, name, name + "@example.com", "secret1", true, null);
		assertEquals(0, result.errorCode);
		return result;
	}

	/** The login dialog's end: the account takes the session and the first sync runs. */
	private void switchAccount(RegisterResult result) {
		// Idling delivers the sync task's result and closes out the dialog's work.
		LoginDialog.switchAccount(activity, Account.current(), result, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationAndLogin() {
		String name = newUser();
		RegisterResult registered = register(name);
		assertEquals(name, registered.userName);
		assertNotNull(registered.sessionKey);
		assertEquals(102, AdHelper.register(0, name, "other@example.com", "secret1", true, null).errorCode);
		assertEquals(101, AdHelper.register(0, "_x", "x@example.com", "secret1", true, null).errorCode);

		// The four-argument overload logs in; a wrong password gives 1, and the e-mail address
		// works as the login name.
		assertEquals(1, AdHelper.register(name, "wrong-password", null, null).errorCode);
		RegisterResult login = AdHelper.register(name + "@example.com", "secret1", null, null);
		assertEquals(0, login.errorCode);
		assertEquals(name, login.userName);

		switchAccount(login);
		assertEquals(name, Account.current().userName);
		assertEquals(login.sessionKey, Account.current().getToken());
	}

	@Test
	public void noteUploadedFromOneDeviceIsTheSameNoteDownloadedOnAnother() {
		String name = newUser();
		NoteDocument sent = saveNote(context, "Shopping list", "milk\nbread\n");
		switchAccount(register(name));
		// The first sync during switchAccount uploaded the note; the server holds exactly its id.
		assertEquals(Collections.singletonList(sent.pageName), server.noteIds(name));

		wipeDevice();
		assertNull(NoteStorage.getNotesStore().findEntry(sent.pageName));
		// After the wipe, logging in again downloads the note under the same page name.
		switchAccount(AdHelper.register(name, "secret1", null, null));
		NoteEntry entry = NoteStorage.getNotesStore().findEntry(sent.pageName);
		assertNotNull(entry);
		NoteDocument got = NoteDocument.loadFromInfo(entry, -1, false, false);
		assertEquals("Shopping list", got.title);
		assertEquals(sent.getBodyText(), got.getBodyText());
		// The creation time survives the round trip, not only the title and body.
		assertEquals(sent.createdAt, got.createdAt);
	}

	@Test
	public void noteDeletedOnAnotherDeviceIsDeletedHereAndNotUploadedAgain() {
		String name = newUser();
		NoteDocument note = saveNote(context, "Old list", "eggs\n");
		switchAccount(register(name));
		// this device is put aside; another one signs in, gets the note and deletes it
		File here = new File(StoragePaths.getFiinoteDir());
		File aside = new File(context.getCacheDir(), "device1");
		NoteStorage.resetStorage(true);
		assertTrue(here.renameTo(aside));
		wipeDevice();
		switchAccount(AdHelper.register(name, "secret1", null, null));
		assertTrue(NoteStorage.deletePage(context, NoteStorage.getNotesStore().getPath(), note.pageName, true));
		// The deletion reaches the server on the next sync, which leaves it with no notes.
		assertEquals(0, AdHelper.getInstance().sync(null, null));
		assertEquals(Collections.emptyList(), server.noteIds(name));

		// back on this device, where the note is unchanged since its last sync
		NoteStorage.resetStorage(true);
		FileUtils.deleteRecursively(here);
		assertTrue(aside.renameTo(here));
		// The first device's directory is back in place and is reopened.
		assertTrue(NoteStorage.initStorage(context, true) <= 0);
		// Because the note was unchanged since its last sync, this sync deletes the local copy,
		// and the full sync does not upload it again.
		assertEquals(0, AdHelper.getInstance().sync(null, null));
		assertNull(NoteStorage.getNotesStore().findEntry(note.pageName));
		assertEquals(0, AdHelper.getInstance().fullSync(null, null));
		assertEquals(Collections.emptyList(), server.noteIds(name));
	}

	@Test
	public void templateMadeFromANoteIsUploadedWithItsPages() {
		String name = newUser();
		NoteDocument page = saveNote(context, "Weekly plan", "monday\ntuesday\n");
		assertTrue(TemplateStore.ensureLoaded());
		// The template is made from the saved note with the key "tplWeekly", before the account
		// exists, so the first sync uploads it.
		TemplateStore.getInstance().createTemplate(context, "Weekly", "tplWeekly", page, true);
		switchAccount(register(name));
		assertEquals(Collections.singleton("tplWeekly"), server.templates(name).keySet());
		// The template content is the failure message, and it must include the note's text.
		assertTrue(server.templates(name).get("tplWeekly"), server.templates(name).get("tplWeekly").contains("tuesday"));
	}

	@Test
	public void sessionTheServerRejectsIsSignedOut() {
		String name = newUser();
		switchAccount(register(name));
		server.endSessions(name);
		// Once the server ends the session, sync returns 999 and the account's token is cleared;
		// the next sync, with no token, returns 4.
		assertEquals(999, AdHelper.getInstance().sync(null, null));
		assertNull(Account.current().token);
		assertEquals(4, AdHelper.getInstance().sync(null, null));
	}

	@Test
	public void quotaExceededStopsTheUploadWithItsMessage() {
		String name = newUser();
		StringBuilder big = new StringBuilder();
		// 400 lines make the note larger than the quota of 1 set below.
		for (int i = 0; i < 400; i++)
			big.append("line ").append(i).append('\n');
		saveNote(context, "Big", big.toString());
		RegisterResult result = register(name);
		// The quota is set after registering but before switchAccount runs the first sync.
		server.setQuota(name, 1);
		switchAccount(result);
		assertEquals(Collections.emptyList(), server.noteIds(name));
		// The upload stops with the pri_set_import message shown as a toast.
		assertEquals(context.getString(R.string.pri_set_import), ShadowToast.getTextOfLatestToast());
	}
}
