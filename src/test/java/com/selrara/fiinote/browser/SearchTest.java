/*
 * Saves three notes into the "##notes/##Home" folder, then opens BrowserActivity with a find URI
 * and checks that only the note whose text holds the word is listed. setUp makes AsyncTask work
 * run inline, so the search has finished after one idle of the main looper; tearDown restores the
 * executor and clears storage.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text search as the editor's action panel sends it (fiinote_find://8_word) lists the notes
 * whose text holds the word.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
		// Runnable::run executes each task on the calling thread as soon as it is submitted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		NoteStorage.resetStorage(false);
	}

	private NoteDocument note(String title, String text) {
		NoteDocument doc = new NoteDocument("##notes/##Home", null, null, null);
		doc.setTitle(title);
		doc.text = new FiiSpannableStringBuilder(text);
		doc.createdAt = System.currentTimeMillis();
		// Marks the text as changed; asserting the save makes a failed write stop the test here
		// instead of showing up as a missing search hit.
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		return doc;
	}

	@Test
	public void textSearchFromTheActionPanelListsTheNotesHoldingTheWord() {
		// The query below is lowercase while this note holds "Apples", so the single expected hit
		// relies on case-insensitive matching; the other two notes hold no form of the word.
		NoteDocument shopping = note("Shopping", "Buy Apples and pears\n");
		note("Milk", "Milk text\n");
		note("Plan", "Garden plan\n");
		// The browser lists the current folder, which must be the one the notes were saved into.
		AppSettings.setCurrentFolder("##notes/##Home");

		// The number before the underscore is the filter type the activity stores, checked just
		// below.
		Intent intent = new Intent(context, BrowserActivity.class).setData(Uri.parse("fiinote_find://8_apples"));
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(8, activity.filterType);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			shown.add(activity.adapter.getEntry(i).fileName);
		}
		// Compares page names in order, so an extra hit or a missing one both fail.
		assertEquals(Arrays.asList(shopping.pageName), shown);
	}
}
