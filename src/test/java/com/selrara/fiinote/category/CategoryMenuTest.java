package com.selrara.fiinote.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.nm.FavNotifier;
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

import java.util.List;

/** Entries of the category panel's long-press menu, opened from the launcher's FiiNote. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	/** Starts FiiNote with a folder ##Work in the notes store and the side panel open. */
	private FiiNote startWithFolder() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		for (int i = 0; i < 200 && AppSettings.currentNote == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(NoteStorage.getNotesStore().create(note, "##Work", 0xFF112233, null));
		note.toggleSidePanel();
		shadowOf(Looper.getMainLooper()).idle();
		return note;
	}

	private static void pick(FiiNote note, String key, String wanted) {
		note.categoryController.rowBuilder.findRow(key).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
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
		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.cat_edit_btn));
		ColorPicker picker = note.categoryController.menuHandler.colorPicker;
		picker.setColor(0xFF446688);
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
		assertTrue(FavNotifier.isFavorite(note, notes.getPath() + "##Work"));
		assertEquals(1, shadowOf(manager).getAllNotifications().size());

		pick(note, notes.getPrefix() + "##Work", note.getString(R.string.col_notif));
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
