/*
 * Robolectric tests of the dialogs in native graphics mode, driven as a user would: each test
 * opens a dialog through the code that shows it, takes it as the latest shown dialog, fills its
 * views by id and presses buttons through click, which idles the main looper so posted results
 * run. freshDevice empties the app and sync directories and sets storage up again before every
 * test, and dropStorage clears the static settings afterwards. Tests that sign up take a fresh
 * user name from a static counter. The editor helpers build a launched FiiNote with a new note,
 * and optionally lock it with key "key1", for the lock and unlock tests.
 */
package com.selrara.fiinote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.LoginActivity;
import com.selrara.fiinote.h.c.legacyimport.ShareFileImporter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.sync.RegisterResult;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The dialogs as the screens open them: a rename prompt, sign-up and sign-in against the server
 * stand-in, a note's upload to a share link with its QR code, and the charset choice of an import.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
	/**
	 * Static so it keeps counting across tests in one run, and no two sign-ups reuse a name.
	 */
	private static int users;
	private Context context;
	private Activity activity;

	@Before
	public void freshDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// a progress dialog's task runs at once; its result waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A bare activity that hosts the dialogs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoteStorage.resetStorage(true);
		StoragePaths.initDirs(context);
		// Each test starts with empty app and sync directories.
		FileUtils.deleteRecursively(new File(StoragePaths.getFiinoteDir()));
		FileUtils.deleteRecursively(new File(StoragePaths.getSyncDir()));
		assertTrue(NoteStorage.initStorage(context, true) <= 0);
	}

	@After
	public void dropStorage() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		// Cleared as well, since a test may set it by launching the key flow.
		AppSettings.keyLaunched = false;
		NoteStorage.resetStorage(true);
		ShadowPausedAsyncTask.reset();
	}

	private static AlertDialog latest() {
		// Casts the dialog Robolectric saw last; a non-alert dialog would fail the cast.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Copies the shown bitmap's pixels row by row (stride = width) into a luminance source,
	 * binarizes it and decodes it with the zxing QR reader, which throws if no code is found;
	 * returns the encoded text.
	 */
	private static String decodeQr(ImageView view) throws Exception {
		assertEquals(View.VISIBLE, view.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void renamePromptHandsTheTypedNameToItsCallbackOrCancels() {
		// Slot 0 gets the confirmed text, slot 1 the cancel mark.
		final String[] got = new String[2];
		InputCallbacks rename = new InputCallbacks() {
			// Prefills the field, so the dialog opens showing the old name.
			public void onViewCreated(View view, View title) {
				((EditText) view.findViewById(R.id.input_field)).setText("Old name");
			}

			public void onConfirm(View view) {
				got[0] = ((EditText) view.findViewById(R.id.input_field)).getText().toString();
			}

			public void onNeutral(View view) {
			}

			public void onCancel(View view) {
				got[1] = "cancelled";
			}
		};
		new InputDialog2(activity, "Rename", 0, 1, null, "OK", rename).show();
		AlertDialog dialog = latest();
		EditText field = dialog.findViewById(R.id.input_field);
		assertEquals("Old name", field.getText().toString());
		field.setText("New name");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("New name", got[0]);
		// Confirming also dismisses the dialog.
		assertTrue(!dialog.isShowing());

		// A second dialog with the same callbacks checks that the negative button reaches
		// onCancel.
		new InputDialog2(activity, "Rename", 0, 1, null, "OK", rename).show();
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancelled", got[1]);
	}

	@Test
	public void registerDialogSignsUpAndTakesTheAccount() {
		// The pre-increment gives "dialoguser1" for the first sign-up.
		String name = "dialoguser" + ++users;
		new RegisterDialog(activity, 0).show4();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = latest();
		// each field says what it takes; the password is hidden
		for (int id : new int[] {R.id.input_name, R.id.input_email, R.id.input_password})
			assertTrue(((EditText) dialog.findViewById(id)).getHint().length() > 0);
		assertTrue(((EditText) dialog.findViewById(R.id.input_password)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		((EditText) dialog.findViewById(R.id.input_name)).setText(name);
		((EditText) dialog.findViewById(R.id.input_email)).setText("bad-email");
		((EditText) dialog.findViewById(R.id.input_password)).setText("secret1");
		// A malformed email puts an error on its field and keeps the dialog open, so nothing is
		// sent.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(((EditText) dialog.findViewById(R.id.input_email)).getError());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.input_email)).setText(name + "@example.com");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// A valid form makes the new user the current account, with a token.
		assertEquals(name, Account.current().userName);
		assertNotNull(Account.current().getToken());
	}

	@Test
	public void loginActivitySignsInAndTakesTheAccount() {
		String name = "dialoguser" + ++users;
		// The user is registered directly, so only the sign-in path goes through the dialog; error
		// code 0 is expected.
		assertEquals(0, AdHelper.register(0, name, name + "@example.com", "secret1", true, null).errorCode);
		Robolectric.buildActivity(LoginActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = latest();
		// both fields show in the laid-out dialog
		assertTrue(dialog.findViewById(R.id.SHIFT).isShown() && dialog.findViewById(R.id.SHIFT).getHeight() > 0);
		assertTrue(dialog.findViewById(R.id.SCTV).isShown() && dialog.findViewById(R.id.SCTV).getHeight() > 0);
		// and the OK button fits in its row
		View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ok.getRight() <= ((View) ok.getParent()).getWidth());
		((EditText) dialog.findViewById(R.id.SHIFT)).setText(name);
		((EditText) dialog.findViewById(R.id.SCTV)).setText("wrong-password");
		// A wrong password empties the password field and leaves no signed-in user.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ((EditText) dialog.findViewById(R.id.SCTV)).getText().toString());
		assertTrue(Account.current().userName == null);

		((EditText) dialog.findViewById(R.id.SCTV)).setText("secret1");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(name, Account.current().userName);
	}

	@Test
	public void loginActivityWithoutStorageShowsTheStorageMessageAndOkClosesIt() {
		// before the app's storage exists
		FileUtils.deleteRecursively(StoragePaths.getHomeDirectory(context));
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().setClassName(context, LoginActivity.class.getName())).setup().get();
		AlertDialog dialog = latest();
		// With no home directory, the dialog is titled with the storage-unavailable message, and
		// OK finishes the activity.
		assertEquals(context.getString(R.string.storage_unavailable), shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}

	@Test
	public void uploadedNoteGivesAShareLinkShownAsQrCode() throws Exception {
		String name = "dialoguser" + ++users;
		RegisterResult registered = AdHelper.register(0, name, name + "@example.com", "secret1", true, null);
		// Makes the new registration the current account before the upload.
		LoginDialog.switchAccount(activity, Account.current(), registered, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A note saved in the notes store and set as the current note is what the upload dialog
		// sends.
		NoteDocument doc = new NoteDocument(NoteStorage.getNotesStore().getPath(), null, null, null);
		doc.text = new FiiSpannableStringBuilder("to share\n");
		doc.dirtyText = true;
		doc.createdAt = System.currentTimeMillis();
		assertTrue(doc.saveNote(context, true, false, true));
		AppSettings.currentNote = doc;
		// the editor's start is not this test's job: its activity hosts the dialogs unstarted
		FiiNote editor = Robolectric.buildActivity(FiiNote.class).get();

		new ImportDialog(editor, null).show();
		AlertDialog dialog = latest();
		// the title to type and the quota show
		shadowOf(Looper.getMainLooper()).idle();
		// The title field and the quota view must be laid out with nonzero height.
		assertTrue(dialog.findViewById(R.id.title) instanceof EditText && dialog.findViewById(R.id.title).getHeight() > 0);
		assertTrue(dialog.findViewById(R.id.h).isShown() && dialog.findViewById(R.id.h).getHeight() > 0);
		((TextView) dialog.findViewById(R.id.title)).setText("Shared page");
		// OK copies the typed title onto the note and opens a dialog showing the share link, which
		// must start with the server URL, with a QR code that decodes to that same link.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Shared page", doc.title);
		AlertDialog linkDialog = latest();
		String url = ((TextView) linkDialog.findViewById(R.id.w)).getText().toString();
		assertTrue(url, url.startsWith(AppSettings.serverUrl));
		assertEquals(url, decodeQr((ImageView) linkDialog.findViewById(R.id.clip_horizontal)));

		// The QR dialog alone encodes a given URL the same way.
		new QrCodeDialog(editor, url).show();
		assertEquals(url, decodeQr((ImageView) latest().findViewById(R.id.clip_horizontal)));
	}

	@Test
	public void charsetPreviewDecodesTheFileWithTheChosenCharset() throws Exception {
		File file = new File(StoragePaths.getFiinoteDir(), "memo.txt");
		// The file is written in GBK with a CRLF break while the app charset is UTF-8, so the
		// spinner starts on UTF-8.
		Files.write(file.toPath(), "\u5199\u5b57\u677f notes\r\nline two".getBytes("GBK"));
		AppSettings.setCharset("UTF-8");
		ShareFileImporter.importSharedFile(activity, file.getPath(), NoteStorage.getNotesStore(), null);
		AlertDialog dialog = latest();
		Spinner charsets = dialog.findViewById(R.id.search_src_text);
		TextView preview = dialog.findViewById(R.id.dialog_progress);
		assertEquals("UTF-8", charsets.getSelectedItem());
		charsets.setSelection(Arrays.asList(charsetNames(charsets)).indexOf("GBK"));
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing GBK re-decodes the preview: the text is read correctly, CRLF becomes a newline,
		// and the end is cut with "...".
		assertEquals("\u5199\u5b57\u677f notes\nline tw...", preview.getText().toString());

		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// OK stores the chosen charset as the app setting.
		assertEquals("GBK", AppSettings.getInstance(context).charset);
	}

	/** FiiNote from the launcher with a new note holding text, its first load done. */
	private FiiNote editorWithNote(String text) throws Exception {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, FiiNote.class.getName())).setup().get();
		waitLoaded();
		// Clearing the current note makes the next wait last until newNote's own load ends,
		// instead of returning at once.
		AppSettings.currentNote = null;
		note.newNote();
		waitLoaded();
		note.editor.append(text);
		shadowOf(Looper.getMainLooper()).idle();
		return note;
	}

	/**
	 * Polls up to 200 times at 10 ms, about 2 s, and returns quietly even if nothing loaded.
	 */
	private static void waitLoaded() throws InterruptedException {
		for (int i = 0; i < 200 && AppSettings.currentNote == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The more menu's first icon: sign on with a key, or take a locked note's key off. */
	private static void moreMenuLockIcon(FiiNote note) {
		// A down and an up at (1,1), 50 ms apart, make a tap that opens the popup menu.
		long t = SystemClock.uptimeMillis();
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Builds the first row's view from the popup's adapter and clicks its first action.
		list.getAdapter().getView(0, null, list).findViewById(R.id.sel_action1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signOnWithAKeyNeedsTheKeyAppAndLeavesTheNoteUnlocked() throws Exception {
		FiiNote note = editorWithNote("plain text");
		moreMenuLockIcon(note);
		AlertDialog dialog = latest();
		// the key, the email and the agreement with its check mark show
		for (int id : new int[] {R.id.username_field, R.id.email_field, R.id.agree_check})
			assertTrue(dialog.findViewById(id).isShown() && dialog.findViewById(id).getHeight() > 0);
		assertNotNull(((android.widget.CheckedTextView) dialog.findViewById(R.id.agree_check)).getCheckMarkDrawable());
		((EditText) dialog.findViewById(R.id.username_field)).setText("key1");
		((EditText) dialog.findViewById(R.id.email_field)).setText("hint");
		// The key and hint are filled first, so the OK presses go past the fields to the
		// agreement.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// the first OK ticks the agreement, the next one goes on: without the key app, to get it
		assertTrue(((android.widget.CheckedTextView) dialog.findViewById(R.id.agree_check)).isChecked());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Without the key app installed, the flow only starts the key app's action, and the note
		// stays unencrypted.
		assertEquals("com.selrara.key.fiinote.Action", shadowOf(note).getNextStartedActivity().getAction());
		assertTrue(!AppSettings.currentNote.encrypted);
	}

	/** FiiNote showing a note locked before, as a sign-on with the key "key1" leaves it. */
	private FiiNote editorWithLockedNote() throws Exception {
		FiiNote note = editorWithNote("secret text");
		NoteDocument doc = AppSettings.currentNote;
		// Encrypting with "key1" and clearing unlockKey leaves the note stored locked with no key
		// in hand; the dirty flags make saveNote write it all.
		doc.encryptWith("key1");
		doc.cipherSalt = "hint";
		doc.encrypted = true;
		doc.unlockKey = null;
		doc.dirtyText = doc.dirty = doc.body.layoutDirty = true;
		assertTrue(doc.saveNote(note, false, true, true));
		// Cleared so waitLoaded waits for the reopen; a locked note opens with an empty editor.
		AppSettings.currentNote = null;
		note.openNote(note.getCurrentNote(), 0L, -1, null, -1, false, true);
		waitLoaded();
		assertEquals("", note.editor.getText().toString());
		return note;
	}

	@Test
	public void lockedNoteOpensOnlyWithItsKey() throws Exception {
		FiiNote note = editorWithLockedNote();
		// a mode switch asks for the key
		note.topMenu.onMenuAction(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = latest();
		EditText key = dialog.findViewById(R.id.input_field);
		key.setText("wrong");
		// A wrong key keeps the dialog open with an error on the field and stores no key.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertNotNull(key.getError());
		assertEquals(null, AppSettings.currentNote.unlockKey);

		key.setText("key1");
		// The right key closes the dialog, keeps "key1" as the unlock key and shows the text.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitLoaded();
		assertTrue(!dialog.isShowing());
		assertEquals("key1", AppSettings.currentNote.unlockKey);
		assertEquals("secret text", note.editor.getText().toString().trim());
	}

	@Test
	public void anUnlockedNoteEditedAndSavedStaysLockedWithItsKey() throws Exception {
		FiiNote note = editorWithLockedNote();
		note.topMenu.onMenuAction(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = latest();
		((EditText) dialog.findViewById(R.id.input_field)).setText("key1");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitLoaded();
		note.editor.append(" edited");
		shadowOf(Looper.getMainLooper()).idle();
		note.saveNote();

		// Reloaded from disk: still encrypted, and the raw bytes, read one character per byte,
		// hold no plain "secret".
		NoteDocument saved = NoteDocument.loadFromInfo(note.getCurrentNote(), -1, false, false);
		assertTrue(saved.encrypted);
		assertTrue(!new String(Files.readAllBytes(new File(saved.getNoteFilePath()).toPath()), "ISO-8859-1").contains("secret"));
		// Decrypting with "key1" yields the edited text.
		saved.loadEncrypted("key1");
		assertEquals("secret text edited", saved.text.toString().trim());
		// Cleared here because dropStorage does not reset it.
		AppSettings.vaultKey = null;
	}

	@Test
	public void moreMenuTakesTheKeyOffALockedNote() throws Exception {
		FiiNote note = editorWithLockedNote();
		moreMenuLockIcon(note);
		AlertDialog dialog = latest();
		((EditText) dialog.findViewById(R.id.input_field)).setText("key1");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitLoaded();
		assertTrue(!dialog.isShowing());
		// Taking the key off leaves the note unencrypted both in memory and when reloaded from
		// disk.
		assertTrue(!AppSettings.currentNote.encrypted);
		assertEquals("secret text", note.editor.getText().toString().trim());
		assertTrue(!NoteDocument.loadFromInfo(note.getCurrentNote(), -1, false, false).encrypted);
	}

	/**
	 * Reads each spinner item as a string, in position order, so a charset name can be mapped to
	 * its index.
	 */
	private static String[] charsetNames(Spinner spinner) {
		String[] names = new String[spinner.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) spinner.getItemAtPosition(i);
		return names;
	}
}
