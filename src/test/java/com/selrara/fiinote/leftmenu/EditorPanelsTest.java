/*
 * Tests the editor's side panels end to end under Robolectric. Each test launches the package's
 * launcher activity, waits for a note to load and usually creates a fresh note. It then clicks
 * views of the insert, link, tag-link, account or folder panel and inspects the spans left in the
 * editor or the storage that results. Loading, saving, erasing and the update check can finish on
 * other threads, so the helpers pump the main looper and sleep in bounded polling loops. tearDown
 * clears the fake server's version and the static current note, folder and storage so one test's
 * state does not reach the next.
 */
package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BulletSpan;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.CodeSpan;
import com.selrara.fiinote.text.NumberingSpan;
import com.selrara.fiinote.text.UrlSpan;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The editor's side panels as the launcher's FiiNote opens them: the insert panel, the link panel
 * and the category panel's long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// Undoes the newer version that the account-panel test gives the fake server.
		AppTestSetup.server.setLatestVersion(0, null);
		AppSettings.updateVersion = 0;
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private FiiNote start() throws Exception {
		// The launcher component is found by querying the package manager, and the first match is
		// used. The intent names that component while the activity built is still FiiNote. If
		// nothing matches, get(0) throws.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(note, null);
		return note;
	}

	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		// Polls for up to 200 rounds of 10 ms, about two seconds, and returns quietly on timeout,
		// so a slow load surfaces as a later assertion failure. With previous null, any loaded
		// note ends the wait, because equals(null) is false.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note, String text) throws InterruptedException {
		// Records the current file name so waitLoaded can tell the new note from the one already
		// open.
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		// The text is appended only after the new note has loaded, so it lands in that note.
		note.editor.append(text);
		shadowOf(Looper.getMainLooper()).idle();
		return note.getCurrentNote().fileName;
	}

	/** The insert panel as the editor toolbar's insert key opens it. */
	private static void openInsertPanel(FiiNote note) {
		// Shows the insert panel's layout and then builds LeftMenu on it. The tests call this
		// again before each click rather than reusing one open panel.
		note.dataCache.showPanel(R.layout.itemtype, true, true, null);
		new LeftMenu(note);
	}

	private static <T> int count(FiiNote note, Class<T> type) {
		Spanned text = note.editor.getText();
		// Counts spans of the given type over the whole editor text.
		return text.getSpans(0, text.length(), type).length;
	}

	@Test
	public void insertPanelPutsACheckListATagMarkAndASymbolIntoTheNote() throws Exception {
		FiiNote note = start();
		newNote(note, "Shopping ");
		openInsertPanel(note);
		note.findViewById(R.id.list_dropdown).performClick();
		assertEquals(1, count(note, CheckBoxSpan.class));

		openInsertPanel(note);
		// The entry tagged "3" in the left1 group is the one expected to add a CodeSpan.
		note.findViewById(R.id.left1).findViewWithTag("3").performClick();
		assertEquals(1, count(note, CodeSpan.class));

		openInsertPanel(note);
		note.findViewById(R.id.more).performClick();
		ArticleTypeViewGroup symbols = (ArticleTypeViewGroup) note.findViewById(R.id.more_group);
		assertEquals(View.VISIBLE, symbols.getVisibility());
		// The first symbol's tag is read before the click so the assertion can look for exactly
		// that text.
		String symbol = symbols.tags.get(0);
		symbols.getChildAt(0).performClick();
		assertTrue(note.editor.getText().toString().contains(symbol));
	}

	@Test
	public void insertPanelPutsDottedAndNumberedListMarksAndIndentsTheLine() throws Exception {
		FiiNote note = start();
		newNote(note, "Item");
		openInsertPanel(note);
		note.findViewById(R.id.list_item).performClick();
		assertEquals(1, count(note, BulletSpan.class));

		openInsertPanel(note);
		note.findViewById(R.id.message).performClick();
		assertEquals(1, count(note, NumberingSpan.class));

		// Takes a snapshot of the line before indenting: group_divider should prefix it with one
		// tab, and outdent should restore it exactly.
		String line = note.editor.getText().toString();
		openInsertPanel(note);
		note.findViewById(R.id.group_divider).performClick();
		assertEquals("\t" + line, note.editor.getText().toString());
		note.findViewById(R.id.outdent).performClick();
		assertEquals(line, note.editor.getText().toString());
	}

	@Test
	public void emotionImageOfTheInsertPanelIsCopiedIntoTheNote() throws Exception {
		FiiNote note = start();
		newNote(note, "Hello ");
		File emotions = new File(StoragePaths.getEmotionDir());
		// mkdirs returns false when the directory already exists, so isDirectory covers that case.
		assertTrue(emotions.mkdirs() || emotions.isDirectory());
		try (FileOutputStream out = new FileOutputStream(new File(emotions, "smile.png"))) {
			// Writes an 8×8 PNG into the emotion directory before the panel opens, so the panel
			// has one image to list.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openInsertPanel(note);
		// Lets the grid fill in its items before the first child is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView images = (GridView) note.findViewById(R.id.image_list);
		assertEquals(View.VISIBLE, images.getVisibility());
		images.getChildAt(0).findViewById(R.id.image).performClick();

		Spanned text = note.editor.getText();
		UrlSpan[] pictures = text.getSpans(0, text.length(), UrlSpan.class);
		assertEquals(1, pictures.length);
		File copy = new File(pictures[0].getUrl());
		// Compares canonical paths, so the copy must sit directly in the current note's attachment
		// directory even if the two paths are spelled differently.
		assertEquals(new File(AppSettings.currentNote.getAttachDir()).getCanonicalPath(), copy.getParentFile().getCanonicalPath());
		assertTrue(copy.isFile());
	}

	@Test
	public void linkPanelInsertsTheLinkIntoTheNote() throws Exception {
		FiiNote note = start();
		newNote(note, "See ");
		openInsertPanel(note);
		// The view with id date opens the link panel, whose gotoURL field takes the address.
		note.findViewById(R.id.date).performClick();
		((EditText) note.findViewById(R.id.gotoURL)).setText("example.com/page");
		note.findViewById(R.id.insert_link_button).performClick();

		Spanned text = note.editor.getText();
		AttachmentSpan2[] links = text.getSpans(0, text.length(), AttachmentSpan2.class);
		assertEquals(1, links.length);
		assertEquals("http://example.com/page", links[0].content.toString());
		// the shown text ends in the attachment's object mark
		assertEquals("example.com/page\ufffc", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
	}

	@Test
	public void accountPanelOfTheMenuShowsTheFreeEditionAndChecksTheServerForAnUpdate() throws Exception {
		FiiNote note = start();
		// the title bar's menu; its last entry opens the account panel
		long now = SystemClock.uptimeMillis();
		// Sends a synthetic press and release at (1,1), 50 ms apart, to open the title bar's popup
		// menu.
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is the newest popup window, and its content view is a ListView.
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		int last = menu.getAdapter().getCount() - 1;
		menu.performItemClick(null, last, last);
		shadowOf(Looper.getMainLooper()).idle();
		TextView about = (TextView) note.findViewById(R.id.action_mode_bar);
		assertTrue(about.getText().toString(), about.getText().toString().startsWith("FiiNote Free edition\n1.0"));
		assertEquals(View.VISIBLE, note.findViewById(R.id.sign_in_button).getVisibility());

		// The fake server now reports one version above the app's, with a release note.
		AppTestSetup.server.setLatestVersion(AppSettings.versionCode + 1, "Faster sync");
		about.performClick();
		// Polls for up to 300 rounds of 10 ms until the check records the newer version; the
		// update dialog should then hold the comment view.
		for (int i = 0; i < 300 && AppSettings.updateVersion == AppSettings.versionCode; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AppSettings.versionCode + 1, AppSettings.updateVersion);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.comment));
		// asked again from the new version, the server has nothing newer
		about.performClick();
		// Waits for any toast, then requires that it is the no_update message.
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(note.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
	}

	/** Long-presses the folder's row in the category panel and picks the menu entry labelled label. */
	private static void pickFromFolderMenu(FiiNote note, String key, int label) {
		CategoryFragment panel = note.categoryController;
		// Rows are keyed by the folder's full key, prefix included, while hasFolder below takes
		// the bare name.
		panel.rowBuilder.findRow(key).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		String wanted = note.getString(label);
		// Compares each item's text with the resource string and clicks the first match; it throws
		// if the menu has no such entry.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (wanted.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(items).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no " + wanted + " in the menu");
	}

	@Test
	public void folderLongPressMenuRenamesAFolderAndErasesItsNotesToTheTrash() throws Exception {
		FiiNote note = start();
		NoteFolder notes = NoteStorage.getNotesStore();
		// Creates the folder with a colour and makes it current, so the next new note is filed in
		// it.
		assertTrue(notes.create(note, "##Work", 0xFF112233, null));
		AppSettings.setCurrentFolder(notes.getPrefix() + "##Work");
		String plan = newNote(note, "Plan");
		// The note is saved so a file exists to move with the rename. The side panel is opened so
		// the folder rows exist for the long press.
		note.saveNote();
		note.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();

		pickFromFolderMenu(note, notes.getPrefix() + "##Work", R.string.cat_rename_btn);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.input_field)).setText("Office");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notes.hasFolder("##Work"));
		assertTrue(notes.hasFolder("##Office"));
		// After the rename the folder still holds exactly the one saved note.
		assertEquals(1, notes.listPaths("##Office").length);

		pickFromFolderMenu(note, notes.getPrefix() + "##Office", R.string.cat_erase_btn);
		// Erasing finishes asynchronously, so this polls up to two seconds until the trash store
		// can find the note.
		for (int i = 0; i < 200 && NoteStorage.getTrashStore().find(plan) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(notes.find(plan));
		assertNotNull(NoteStorage.getTrashStore().find(plan));
	}

	/** A tag link "#work" at the end of a new note, tapped: the tag-link panel opens. */
	private static void tapTagLink(FiiNote note) throws Exception {
		newNote(note, "See ");
		// Appends a link shown as "#work" whose content is "0_work"; the tag name follows the
		// underscore.
		note.editor.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#work"), "0_work", 1, 6));
		Spanned text = note.editor.getText();
		// Calls the span's onClick directly rather than tapping, which opens the tag-link panel.
		text.getSpans(0, text.length(), AttachmentSpan2.class)[0].onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tagChipPickedInTheTagLinkPanelBecomesTheLinksTagWhoseNotesItLists() throws Exception {
		FiiNote note = start();
		// The "home" folder is created first so the panel offers a chip for it.
		assertTrue(NoteStorage.getNotesStore().create(note, "home", 0, null));
		String tagged = newNote(note, "Rent ");
		note.editor.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#home"), "0_home", 1, 6));
		note.saveNote();
		tapTagLink(note);
		ArticleTypeViewGroup chips = (ArticleTypeViewGroup) note.findViewById(R.id.actions);
		// If no chip carries the tag, indexOf gives -1, getChildAt returns null and the click
		// throws.
		chips.getChildAt(chips.tags.indexOf("$TAG:home$##home")).performClick();
		Spanned text = note.editor.getText();
		AttachmentSpan2 link = text.getSpans(0, text.length(), AttachmentSpan2.class)[0];
		// Picking the chip changes the link's content from "0_work" to "0_#home".
		assertEquals("0_#home", link.content);
		// the link, tapped, lists the notes of the tag
		link.onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		// The list screen is built from the intent that the link's tap started.
		BrowserActivity list = Robolectric.buildActivity(BrowserActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
		// The list's adapter arrives from a background load, so this polls for up to five seconds.
		for (int i = 0; i < 500 && list.adapter == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.adapter.getCount());
		assertEquals(tagged, ((ListEntry) list.adapter.getItem(0)).fileName);
	}

	@Test
	public void afterTheTagLinkPanelIsClosedAFingerTapOnThePageMovesTheCursor() throws Exception {
		FiiNote note = start();
		tapTagLink(note);
		note.onBackPressed();
		// Robolectric does not draw, so the panel's closing scroll is advanced by calling
		// computeScroll by hand every 20 ms.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			note.dataCache.computeScroll();
		}
		note.editor.append("\nmore");
		// Putting the cursor at 0 first makes the tap's move to the second line visible.
		note.editor.setSelection(0);
		// through the window, where the closed panel lies aside, at the start of the second line
		int[] at = new int[2];
		note.editor.getLocationInWindow(at);
		// Window coordinates are built from the editor's location plus its padding. The point is 1
		// px into the text and 4 px above the second line's baseline, so it falls inside that
		// line.
		float x = at[0] + note.editor.getTotalPaddingLeft() + 1;
		float y = at[1] + note.editor.getTotalPaddingTop() + note.editor.getLayout().getLineBaseline(1) - 4;
		long now = SystemClock.uptimeMillis();
		// Dispatching through the decor view makes the touch pass through the panel host, as a
		// finger would.
		note.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		note.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(note.editor.getLayout().getLineStart(1), note.editor.getSelectionStart());
	}

	/** A finger tap, through the window, on the middle of the character at off of the page. */
	private static void tapOn(FiiNote note, int off) {
		Layout layout = note.editor.getLayout();
		int[] at = new int[2];
		note.editor.getLocationInWindow(at);
		// Aims at the middle of the character: if it spans x 40 to 50 in the layout, the tap lands
		// at 45.
		float x = at[0] + note.editor.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(off) + layout.getPrimaryHorizontal(off + 1)) / 2;
		float y = at[1] + note.editor.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(off)) - 4;
		long now = SystemClock.uptimeMillis();
		note.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press for 50 ms before releasing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		note.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames(note);
	}

	/** 400 ms of frames: each draw of the panel host moves its scroll on. */
	private static void frames(FiiNote note) {
		// 25 rounds of 16 ms give the 400 ms; computeScroll is called by hand because no frames
		// are drawn.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			note.dataCache.computeScroll();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inReadingModeAFingerOnATagLinksWordOpensTheTagLinkPanelOfThatTag() throws Exception {
		FiiNote note = start();
		newNote(note, "Plans\nSee ");
		note.editor.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#trip"), "0_trip", 1, 6));
		note.editor.append(" and ");
		note.editor.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#garden"), "0_garden", 1, 6));
		// finishEdit leaves editing; the test expects editMode to read 0 afterwards.
		note.finishEdit(true);
		assertEquals(0, note.editMode);
		String text = note.editor.getText().toString();
		// In "Plans\nSee #trip… and #garden…", "and" is plain text, so tapping it must not open a
		// panel; "rip" lies inside the #trip link.
		tapOn(note, text.indexOf("and"));
		assertFalse(note.dataCache.isPanelShown());
		tapOn(note, text.indexOf("rip"));
		assertTrue(note.dataCache.isPanelShown());
		assertEquals("trip", ((TextView) note.findViewById(R.id.searchInput)).getText().toString());
		note.onBackPressed();
		frames(note);
		// Reading mode is entered again before the second tap so it is made under the same
		// conditions as the first.
		note.finishEdit(true);
		tapOn(note, text.indexOf("garden"));
		assertEquals("garden", ((TextView) note.findViewById(R.id.searchInput)).getText().toString());
	}

	@Test
	public void openTagOfTheTagLinkPanelMakesTheTagTheOpenFolder() throws Exception {
		FiiNote note = start();
		tapTagLink(note);
		note.findViewById(R.id.dock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the tag makes the tag's folder, "##notes/work", the current folder.
		assertEquals("##notes/work", AppSettings.currentFolder);
	}
}
