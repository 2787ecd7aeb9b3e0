/*
 * Tests the side-menu panels under Robolectric, starting each test from the package's launcher
 * activity. Helpers reach each panel as a user would: the bottom toolbar's popup for paper and
 * layout, the title bar menu's last entry for the account panel, and that panel's rows for
 * settings, writing, quick launch, widgets and feedback. Each test changes something by clicking
 * views or setting spinners, then checks the static settings, the current note or the storage,
 * often after rebuilding the panel to prove the value was kept. Each idle() advances the main
 * looper's clock by 50 ms, so delayed posts and spinner callbacks run. Static settings and storage
 * are cleared after each test.
 */
package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.preview.PreviewCache;
import com.selrara.fiinote.preview.PreviewEntry;
import com.selrara.fiinote.preview.SliceEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.widget.WidgetConfigure;
import com.selrara.fiinote.widget.WidgetProviderC44;
import com.theartofdev.edmodo.cropper.CropImageActivity;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The side-menu panels as the launcher's FiiNote opens them: paper, note layout and templates,
 * app and writing settings, the quick-launch row, the widget list, feedback and recent notes.
 */
@RunWith(RobolectricTestRunner.class)
public class SidePanelsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		// a spinner tells of a new selection only, at its next layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Clears the property set in setUp so tests outside this class keep the default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(note, null);
		return note;
	}

	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		// Polls up to two seconds for a note other than previous to load, and returns quietly on
		// timeout. A null previous accepts any loaded note.
		for (int i = 0; i < 200; i++) {
			idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note, String text) throws InterruptedException {
		// Records the open note's file name so the wait can tell when the new one has replaced it.
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		note.editor.append(text);
		idle();
		return note.getCurrentNote().fileName;
	}

	private static void idle() {
		// Advances the clock by 50 ms rather than running only tasks already due, so short delays
		// and a spinner's next layout take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private ListView popup() {
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Picks the row of the popup list that reads label. */
	private static void pick(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null && list.getAdapter().getItem(i).toString().endsWith(label)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no " + label);
	}

	/** The account panel, the title bar menu's last entry. */
	private void accountPanel(FiiNote note) {
		long now = SystemClock.uptimeMillis();
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		note.topMenu.menuIcon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		ListView menu = popup();
		int last = menu.getAdapter().getCount() - 1;
		// The last row of the title bar menu opens the account panel.
		menu.performItemClick(null, last, last);
		idle();
	}

	/** The settings page, the last entry of the account panel's lower row. */
	private void settingsPage(FiiNote note) {
		accountPanel(note);
		ViewGroup lower = (ViewGroup) note.findViewById(R.id.account_group);
		// The last child of the account panel's lower row opens the settings page.
		lower.getChildAt(lower.getChildCount() - 1).performClick();
		idle();
	}

	private static void tap(Activity activity, int group, int item) {
		((ViewGroup) activity.findViewById(group)).getChildAt(item).performClick();
		idle();
	}

	@Test
	public void paperPanelPutsTheChosenPaperUnderTheNoteAndItsListKeepsTheFolderChoice() throws Exception {
		FiiNote note = start();
		newNote(note, "Hello");
		// the bottom toolbar's menu
		note.editor.selectionToolbar.showPasteMenu();
		pick(popup(), note.getString(R.string.background_label));
		// the papers show their pictures
		assertShown(note, R.id.edit_query, R.id.fill, R.id.dimensions);
		note.findViewById(R.id.fill).performClick();
		// Choosing the paper stores "/5" in the note's font-family field and gives the background
		// an image.
		assertEquals("/5", AppSettings.currentNote.getFontFamily());
		assertTrue(note.dialogController.background.hasImage());

		Spinner list = (Spinner) note.findViewById(R.id.gone);
		// The list starts at position 1. Choosing 0 takes effect only after the idle, when the
		// spinner's next layout reports it, and sets view mode 4.
		assertEquals(1, list.getSelectedItemPosition());
		list.setSelection(0);
		idle();
		assertEquals(4, AppSettings.currentNote.getViewMode());
		// the folder keeps "starred only" for the next time the panel opens
		note.editor.selectionToolbar.showPasteMenu();
		pick(popup(), note.getString(R.string.background_label));
		// Reopening the panel shows position 0 again, so the choice was kept.
		assertEquals(0, ((Spinner) note.findViewById(R.id.gone)).getSelectedItemPosition());
	}

	@Test
	public void aPicturePickedInThePaperPanelIsCroppedIntoTheBackgroundsAndBecomesThePaper() throws Exception {
		FiiNote note = start();
		newNote(note, "Hello");
		note.editor.selectionToolbar.showPasteMenu();
		pick(popup(), note.getString(R.string.background_label));
		// This button starts the picture picker. Its result is delivered by hand below, carrying
		// the PNG's path in RESULT_PATH.
		note.findViewById(R.id.navigation_bar_item_icon_container).performClick();
		idle();
		File picture = new File(Environment.getExternalStorageDirectory(), "paper.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
		shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", picture.getPath()));
		idle();
		ShadowActivity.IntentForResult crop = shadowOf(note).getNextStartedActivityForResult();
		// Accepting the picture starts the crop screen with request code 57.
		assertEquals(57, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick(); // "Crop"
		// The cropper's own result code and intent are passed back to the note as its activity
		// result.
		shadowOf(note).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		idle();
		// The cropped file is saved in the backgrounds directory under the name the note now
		// stores in its font-family field.
		assertTrue(new File(StoragePaths.getBackgroundDir() + AppSettings.currentNote.getFontFamily()).isFile());
		assertTrue(note.dialogController.background.hasImage());
	}

	/** The paper panel from the bottom toolbar's menu; its last button leads on to the note's layout. */
	private void layoutPanel(FiiNote note) {
		note.editor.selectionToolbar.showPasteMenu();
		pick(popup(), note.getString(R.string.background_label));
		// The paper panel's up button leads on to the note's layout panel.
		note.findViewById(R.id.up).performClick();
		idle();
	}

	private static String label(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static NoteFileHeader template(String title) {
		// Returns the first user template whose text equals title, or null when none does.
		for (NoteFileHeader t : TemplateStore.getInstance().getUserTemplates())
			if (title.equals(t.text))
				return t;
		return null;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void layoutPanelCentresTheNoteWhichIsSavedAsATemplateThatAnotherNoteChooses() throws Exception {
		FiiNote note = start();
		newNote(note, "Plan");
		layoutPanel(note);
		assertFalse(AppSettings.currentNote.isCentered());
		assertEquals("Center content", label(note, R.id.lock_label));
		note.findViewById(R.id.lock_toggle).performClick();
		assertTrue(AppSettings.currentNote.isCentered());

		// the templates panel: save as template, named in the dialog that follows
		note.findViewById(R.id.show_panel).performClick();
		// its buttons are named for what they do
		assertEquals("Save as template|Apply|Rename|Delete|Refresh", label(note, R.id.move) + "|" + label(note, R.id.link) + "|"
				+ label(note, R.id.share) + "|" + label(note, R.id.save) + "|" + label(note, R.id.remove));
		note.findViewById(R.id.move).performClick();
		// The first choice of the list dialog leads to the naming dialog, whose edit field takes
		// the template's name.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		((EditText) dialog().findViewById(R.id.edit)).setText("Centred");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		NoteFileHeader centred = template("Centred");
		assertNotNull(centred);
		// Saving as a template also makes the template's path the note's category.
		assertEquals(centred.path, AppSettings.currentNote.category);

		// another note picks it from the list
		newNote(note, "Trip");
		assertFalse(AppSettings.currentNote.isCentered());
		layoutPanel(note);
		note.findViewById(R.id.show_panel).performClick();
		Spinner types = (Spinner) note.findViewById(R.id.note_type);
		int at = -1;
		// The loop stops before the last row, so that row is never matched; if no row reads
		// "Centred", at stays -1.
		for (int i = 0; i < types.getCount() - 1; i++)
			if (types.getItemAtPosition(i).toString().equals("Centred"))
				at = i;
		types.setSelection(at);
		idle();
		// link is the Apply button, as the label check above shows.
		note.findViewById(R.id.link).performClick();
		idle();
		assertTrue(AppSettings.currentNote.isCentered());

		// and renames it
		note.findViewById(R.id.share).performClick();
		((EditText) dialog().findViewById(R.id.edit)).setText("Middle");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(template("Centred"));
		// The rename keeps the template's path and changes only its name.
		assertEquals(centred.path, template("Middle").path);
		// and makes it the folder's, which the folder's next note takes
		note.findViewById(R.id.rename).performClick();
		newNote(note, "Next");
		assertTrue(AppSettings.currentNote.isCentered());
	}

	@Test
	public void appSettingsPanelSetsTheAutosaveIntervalAndFullScreenThatTheEditorFollows() throws Exception {
		FiiNote note = start();
		String name = newNote(note, "Draft");
		accountPanel(note);
		// The first upper entry of the account panel opens the app settings.
		tap(note, R.id.account_rect_group, 0);
		// autosave every 5 minutes
		((Spinner) note.findViewById(R.id.lockEntryVisibility)).setSelection(1);
		idle();
		assertEquals(5 * 60 * 1000, AppSettings.get(null).intervalMillis);
		note.editor.append(" text");
		// Advancing the clock five minutes fires the timed save. The loop then waits up to a
		// second for the write to reach the file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		for (int i = 0; i < 100 && !text(name).contains("text"); i++)
			Thread.sleep(10);
		assertEquals("Draft text", text(name).trim());

		// the last row, Never, makes no timed saves (nor, with it off, does the save after a change)
		((Spinner) note.findViewById(R.id.lockEntryVisibility)).setSelection(5);
		idle();
		// Turning autoSave off stops the save that a change would otherwise trigger, so the file
		// can only change by a timed save.
		AppSettings.get(null).autoSave = false;
		note.editor.append(" more");
		// Thirty minutes pass with no save, so the stored text stays as it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals("Draft text", text(name).trim());

		note.findViewById(R.id.full_screen_toggle).performClick();
		assertTrue(AppSettings.get(null).fullScreen);
		// Full screen is set both in the settings and as a flag on the activity's window.
		assertTrue((note.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	private static void assertShown(Activity activity, int... ids) {
		for (int id : ids)
			assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).getHeight() > 0);
	}

	@Test
	public void accountAndAppSettingsPanelsShowEveryRowAndLabelTheirEntries() throws Exception {
		FiiNote note = start();
		accountPanel(note);
		assertShown(note, R.id.account_rect_group, R.id.sign_in_button, R.id.sign_in_text);
		ViewGroup lower = (ViewGroup) note.findViewById(R.id.account_group);
		// the last entry opens the settings page
		assertEquals("Settings", ((TextView) lower.getChildAt(lower.getChildCount() - 1)).getText().toString());
		// the second upper entry opens the quick-launch row
		assertEquals("Quick launch", ((TextView) ((ViewGroup) note.findViewById(R.id.account_rect_group)).getChildAt(1)).getText().toString());
		// the tab mode picked is the one shown the next time
		((Spinner) note.findViewById(R.id.tab_mode_spinner)).setSelection(0);
		idle();
		// Rebuilding the panel shows that it reads the tab mode back from where it was stored.
		new LeftMenuPanel3(note, false);
		assertEquals(0, ((Spinner) note.findViewById(R.id.tab_mode_spinner)).getSelectedItemPosition());

		// The first upper entry opens app settings, whose rows must all be laid out.
		tap(note, R.id.account_rect_group, 0);
		assertShown(note, R.id.mode_toggle, R.id.auto_toggle, R.id.full_screen_toggle, R.id.button_lock, R.id.button_export_doc_html,
				R.id.lockEntryVisibility, R.id.chronometer, R.id.button, R.id.shortcut, R.id.local_desktop);
		assertEquals("Full screen", ((TextView) note.findViewById(R.id.full_screen_toggle_label)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void writingPanelDrawsItsSampleWriting() throws Exception {
		FiiNote note = start();
		accountPanel(note);
		tap(note, R.id.account_group, 0);
		tap(note, R.id.account_group, 1);
		TextView preview = (TextView) note.findViewById(R.id.preview);
		assertTrue(preview.getHeight() > 0);
		// Draws the preview into a bitmap of its own size; the test passes if drawing completes
		// without an exception.
		Bitmap page = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		preview.draw(new Canvas(page));
	}

	@Test
	public void writingPanelsSizeBarEndsAtTheLastSizeOfTheTable() throws Exception {
		FiiNote note = start();
		accountPanel(note);
		tap(note, R.id.account_group, 0);
		tap(note, R.id.account_group, 1);
		SeekBar size = (SeekBar) note.findViewById(R.id.text_size_bar);
		size.setProgress(size.getMax());
		// setProgress alone does not commit the size, so the listener's stop-tracking call is made
		// by hand.
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		// The full bar gives the third-last entry of the table. With 10 entries, max progress sets
		// index 7, while progress 0 in the later test sets index 8.
		assertEquals(AppSettings.spacingPercents.length - 3, AppSettings.get(null).spacingIndex);
	}

	private static String text(String name) {
		// Loads the note by name from the current folder's store and returns "" when the note or
		// its text cannot be loaded.
		NoteDocument doc = NoteDocument.loadFromInfo(
				NoteStorage.findNote(name, NoteStorage.storeForPath(AppSettings.currentFolder)), 0, true, false);
		return doc == null || doc.text == null ? "" : doc.text.toString();
	}

	@Test
	public void optionTogglesOfTheSettingsPageAndTheWritingPanelsModeAndSizeStayAsSetWhenOpenedAgain() throws Exception {
		FiiNote note = start();
		newNote(note, "Draft");
		settingsPage(note);
		note.findViewById(R.id.chk_option).performClick();
		note.findViewById(R.id.chk_rtl).performClick();
		// Rebuilding the settings panel shows that both toggles read back as selected.
		new LeftMenuPanel2(note, false);
		assertTrue(note.findViewById(R.id.chk_option).isSelected());
		assertTrue(note.findViewById(R.id.chk_rtl).isSelected());

		// the writing settings, the account panel's second entry once it is widened
		accountPanel(note);
		tap(note, R.id.account_group, 0);
		// Tapping the first lower entry widens the row, so the second entry then opens the writing
		// settings.
		tap(note, R.id.account_group, 1);
		note.findViewById(R.id.option_toggle).performClick();
		((RadioButton) note.findViewById(R.id.mode_page)).setChecked(true);
		idle();
		// Choosing page mode sets viewMode to 3.
		assertEquals(3, AppSettings.get(null).viewMode);
		// the writing's size, which the writing area scales its ink by
		SeekBar size = (SeekBar) note.findViewById(R.id.text_size_bar);
		size.setProgress(0);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		assertEquals(AppSettings.spacingPercents.length - 2, AppSettings.get(null).spacingIndex);
		// Rebuilding the reading settings panel checks that the option, the mode and the size are
		// read back.
		new ReadingSettingsPanel(note);
		assertTrue(note.findViewById(R.id.option_toggle).isSelected());
		assertTrue(((RadioButton) note.findViewById(R.id.mode_page)).isChecked());
		assertEquals(0, ((SeekBar) note.findViewById(R.id.text_size_bar)).getProgress());
	}

	@Test
	public void quickLaunchRowTakesAnActionFromThePaletteAndLaunchesIt() throws Exception {
		FiiNote note = start();
		newNote(note, "Draft");
		accountPanel(note);
		tap(note, R.id.account_rect_group, 1);
		// The quick-launch row starts empty on a fresh install.
		assertEquals(0, ((ViewGroup) note.findViewById(R.id.cateroot)).getChildCount());
		note.findViewById(R.id.catadd).performClick();
		idle();
		// the palette's ninth action opens the insert panel
		((ViewGroup) note.findViewById(R.id.actionPaletteGroup)).getChildAt(8).performClick();
		assertEquals(1, ((ViewGroup) note.findViewById(R.id.actionShortcutGroup)).getChildCount());
		// Adding the action writes a non-empty LaunchViewConfig file in the app's files directory.
		assertTrue(new File(app.getFilesDir(), "LaunchViewConfig").length() > 0);

		// a tap beside the palette goes back to the row, which now holds the action
		note.dataCache.togglePanel(false);
		idle();
		ViewGroup row = (ViewGroup) note.findViewById(R.id.cateroot);
		assertEquals(1, row.getChildCount());
		row.getChildAt(0).performClick();
		idle();
		// The row's action leaves left_menu as the panel state, with the insert panel's
		// list_dropdown present.
		assertEquals(R.layout.left_menu, note.dataCache.getPanelState());
		assertNotNull(note.findViewById(R.id.list_dropdown));
	}

	@Test
	public void widgetListSwitchesAWidgetKindOff() throws Exception {
		FiiNote note = start();
		settingsPage(note);
		// The third entry of fgroup2 on the settings page opens the widget list.
		tap(note, R.id.fgroup2, 2);
		ComponentName big = new ComponentName(app, WidgetProviderC44.class);
		// each kind's switch and name, and the shortcut rows, show
		assertShown(note, R.id.note48, R.id.check48, R.id.help, R.id.moreApp);
		assertTrue(note.findViewById(R.id.note48).isSelected());
		note.findViewById(R.id.check48).performClick();
		assertFalse(note.findViewById(R.id.note48).isSelected());
		// Turning the switch off disables the widget provider's component in the package manager.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(big));
	}

	@Test
	public void widgetBackgroundPanelTakesTheBuiltInPaperPicked() throws Exception {
		// Sets up storage without an activity, since only the widget configure screen is started.
		NoteStorage.initStorage(app, true);
		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
		int id = launcher.createWidget(WidgetProviderC44.class, R.layout.widget_detail);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, WidgetProviderC44.class);
		// The widget is created and bound with provider info so the configure screen can look it
		// up by the id in the intent.
		launcher.addBoundWidget(id, info);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
		screen.findViewById(R.id.url).performClick();
		screen.findViewById(R.id.decor_content_parent).performClick();
		// The built-in paper picked is recorded as "/7", and the image option is checked.
		assertEquals("/7", screen.bgImageName);
		assertTrue(screen.imageRadio.isChecked());
	}

	@Test
	public void feedbackEntriesShareTheLogAndOpenThisVersionsChangelog() throws Exception {
		FiiNote note = start();
		settingsPage(note);
		tap(note, R.id.fgroup, 2);
		// Sharing the log starts a chooser that wraps an ACTION_SEND carrying device information
		// as text.
		Intent chooser = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device info: OS: "));

		tap(note, R.id.fgroup, 1);
		Intent page = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The changelog address is built from the server host, the version code and the language
		// and country.
		assertEquals("https://" + AppSettings.serverHost + "/changelog.jsp?v=" + AppSettings.versionCode
				+ "&lang=" + AppSettings.language + "-" + AppSettings.country, page.getDataString());
	}

	@Test
	public void recentNotesListOpensANoteLeftEarlierAndIsClearedOnRequest() throws Exception {
		FiiNote note = start();
		String first = newNote(note, "First");
		note.saveNote();
		String second = newNote(note, "Second");
		// a long press on the title bar's add button
		long now = SystemClock.uptimeMillis();
		// A press held for one second of looper time, then released, counts as a long press on the
		// add button.
		note.findViewById(R.id.editor_addbtn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		note.findViewById(R.id.editor_addbtn).dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		ListView recent = (ListView) note.findViewById(R.id.leftMenuList);
		int at = -1;
		// Finds the first note's row; at stays -1 if the note is not listed.
		for (int i = 0; i < recent.getAdapter().getCount(); i++)
			if (first.equals(((ListEntry) recent.getAdapter().getItem(i)).fileName))
				at = i;
		// the row reads the note's name, not its file name
		assertEquals(NoteStorage.findNote(first, null).getLabel(true), ((TextView) recent.getAdapter().getView(at, null, recent)).getText().toString());
		recent.performItemClick(null, at, at);
		// Waits until a note other than the second has loaded, then checks that it is the first.
		waitLoaded(note, second);
		assertEquals(first, note.getCurrentNote().fileName);

		note.topMenu.showTutorial();
		recent = (ListView) note.findViewById(R.id.leftMenuList);
		// The row is looked up again after showTutorial. A long press on its first row asks to
		// clear the list, and the positive button confirms.
		recent.getOnItemLongClickListener().onItemLongClick(recent, null, 0, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, AppSettings.get(null).getEntryList(true).size());
	}

	@Test
	public void aTextSearchLinkInANoteListsTheNotesHoldingTheWordInTheNoteList() throws Exception {
		FiiNote note = start();
		String shopping = newNote(note, "Buy apples");
		note.saveNote();
		newNote(note, "See ");
		// A link with content "8_apples" is appended; tapping it searches for the word after the
		// underscore.
		note.editor.append(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("fruit"), "8_apples", 1, 6));
		Spanned text = note.editor.getText();
		text.getSpans(0, text.length(), AttachmentSpan2.class)[0].onClick(note.editor);
		idle();
		Intent find = shadowOf(note).getNextStartedActivity();
		assertEquals("fiinote_find://8_apples", find.getDataString());
		// The tap starts the list screen with the link's content in a fiinote_find URI and
		// finishes the editor.
		assertTrue(note.isFinishing());

		BrowserActivity list = Robolectric.buildActivity(BrowserActivity.class, find).setup().get();
		// notes still being indexed are loaded by a background task first
		for (int i = 0; i < 500 && list.adapter == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(1, list.adapter.getCount());
		assertEquals(shopping, ((ListEntry) list.adapter.getItem(0)).fileName);
	}

	@Test
	public void previewCacheGivesTheFirstBodyLineCutToFiftyAndSlicesOfThePageText() throws Exception {
		NoteStorage.initStorage(app, true);
		// Builds a note with a heading, a long body line and a last line. dirtyText is set so
		// saveNote writes the text.
		NoteDocument doc = new NoteDocument("##notes/##Home", null, null, null);
		String line = "A body line that runs on well past the fifty characters of a preview";
		doc.text = new FiiSpannableStringBuilder("Heading\n" + line + "\nmore\n");
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(app, false, false, true));
		NoteEntry entry = NoteStorage.findNote(doc.pageName, NoteStorage.getFolder("##notes/##Home"));

		PreviewCache cache = new PreviewCache();
		PreviewEntry preview = cache.getEntry(entry);
		// The preview skips the heading and keeps the first 50 characters of the body line.
		assertEquals(line.substring(0, 50), preview.preview.toString());
		// Asking again returns the very same entry, so the preview is served from the cache.
		assertTrue(preview == cache.getEntry(entry));
		// a note changed since is read again
		entry.modifiedTime++;
		// Any rise in modifiedTime makes the cache read the note again and return a new entry.
		assertFalse(preview == cache.getEntry(entry));

		// Offsets 8 to 14 of "Heading\nA body…" start just after the newline, so the slice is the
		// six characters "A body".
		SliceEntry slice = cache.getSpan("##notes/##Home", doc.pageName, 0, 8, 14);
		assertEquals("A body", slice.preview.toString());
		assertTrue(slice == cache.getSpan("##notes/##Home", doc.pageName, 0, 8, 14));
		// An end offset far past the text gives a slice with no preview.
		assertNull(cache.getSpan("##notes/##Home", doc.pageName, 0, 8, 400).preview);
	}

	@Test
	public void insertPanelAsksForAFileToAttachAndClearsTheSelectedTextsFormat() throws Exception {
		FiiNote note = start();
		newNote(note, "Bold words");
		note.dataCache.showPanel(R.layout.itemtype, true, true, null);
		new LeftMenu(note);
		note.findViewById(R.id.file).performClick();
		idle();
		// The file button asks for a file with request code 13.
		assertEquals(13, shadowOf(note).getNextStartedActivityForResult().requestCode);

		Editable text = note.editor.getText();
		// Bold covers "Bold" (0 to 4) and red covers all ten characters of "Bold words". With the
		// whole text selected, the trash button must remove both spans.
		text.setSpan(new BoldStyleSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new TextColorSpan(0xFFFF0000), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		note.editor.setSelection(0, 10);
		note.findViewById(R.id.trash).performClick();
		assertEquals(0, text.getSpans(0, text.length(), BoldStyleSpan.class).length);
		assertEquals(0, text.getSpans(0, text.length(), TextColorSpan.class).length);
	}
}
