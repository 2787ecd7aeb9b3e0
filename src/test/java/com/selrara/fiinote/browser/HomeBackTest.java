/*
 * Drives the app from its launcher entry through the editor's nav button to the home screen under
 * Robolectric, then checks back handling there: the first back closes a shown panel, and the
 * second finishes the home activity, sets AppSettings.exiting and starts nothing. setUp and
 * tearDown reset the static AppSettings and NoteStorage state so each test begins from the same
 * flags and storage.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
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

/** Back on the home screen reached from the editor's nav button. */
@RunWith(RobolectricTestRunner.class)
public class HomeBackTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		// These statics outlive a single test in the same process, so they are reset here rather
		// than relying on their initial values.
		StoragePaths.storageState = -1;
		// Cleared so the final exiting check can only pass if this test's back press set it.
		AppSettings.exiting = false;
	}

	@After
	public void tearDown() {
		// Without these resets a later test would start with this test's note and folder still
		// current.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		AppSettings.exiting = false;
		NoteStorage.resetStorage(false);
	}

	@Test
	public void backOnTheHomeReachedFromTheEditorFinishesIt() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher must open FiiNote, or the path through the editor's nav button would not be
		// the one tested.
		assertEquals(FiiNote.class.getName(), launch.getComponent().getClassName());
		FiiNote note = Robolectric.buildActivity(FiiNote.class, launch).setup().get();
		// The note may finish loading after setup returns, so this waits up to 200 rounds of idle
		// plus a 10 ms sleep, about two seconds, before the nav button runs.
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		note.onNavButton();
		// The started intent is only recorded, not launched, so HomeActivity is built from it by
		// hand next.
		Intent home = shadowOf(note).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The category pager is expected to open on page 1.
		assertEquals(1, activity.categoryController.pager.getCurrentPage());
		// an open panel closes first and the home screen stays
		activity.scrollLayout.showPanel(R.layout.transp_panel, true, true, null);
		// Idling lets the panel finish showing before isPanelShown is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.scrollLayout.isPanelShown());
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.scrollLayout.isPanelShown());
		assertFalse(activity.isFinishing());
		// the nav button cleared the back stack and the editor finished itself: back leaves the
		// home screen through NavHelper without starting anything
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(AppSettings.exiting);
		// Null means the final back press started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
