package com.selrara.fiinote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The 4x4 widget's pin, next and previous buttons, tapped as the launcher shows them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetButtonsTest {

	private Application context;
	private ShadowAppWidgetManager launcher;
	private int id;

	@After
	public void dropStorage() {
		NoteStorage.resetStorage(true);
	}

	private NoteDocument note(String title, long created) {
		NoteDocument doc = new NoteDocument(NoteStorage.getNotesStore().getPath(), null, null, null);
		doc.setTitle(title);
		doc.text = new FiiSpannableStringBuilder(title + "\n");
		doc.dirtyText = true;
		doc.createdAt = created;
		assertTrue(doc.saveNote(context, true, false, true));
		return doc;
	}

	// taps the button as the launcher shows it and hands its broadcast to the widget's provider
	private String tap(int button) {
		shadowOf(context).clearBroadcastIntents();
		launcher.getViewFor(id).findViewById(button).performClick();
		assertEquals(1, shadowOf(context).getBroadcastIntents().size());
		shadowOf(Looper.getMainLooper()).idle(); // the provider named in the intent receives it
		return ((TextView) launcher.getViewFor(id).findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void nextPreviousPinAndUnpin() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		StoragePaths.storageState = -1; // this test's own storage, not an earlier test's
		assertTrue(NoteStorage.initStorage(context, true) <= 0);
		long now = System.currentTimeMillis();
		NoteDocument first = note("First note", now - 60000);
		NoteDocument second = note("Second note", now);
		AppSettings.setCurrentFolder(NoteStorage.getNotesStore().getPath());
		AppSettings.setCurrentNote(first.pageName); // the page the app last showed

		launcher = shadowOf(AppWidgetManager.getInstance(context));
		id = launcher.createWidget(WidgetProviderC44.class, R.layout.widget_detail);
		WidgetSettings settings = new WidgetSettings();
		settings.type = 2;
		settings.width = 580;
		settings.height = 580;
		settings.note = first.pageName;
		WidgetConfigure.saveSettings(context, id, settings);
		WidgetRenderer.updateWidgets(context, new int[] { id }, true, null);
		TextView title = launcher.getViewFor(id).findViewById(R.id.title_text);
		assertTrue(title.getText().toString().contains("/First note"));

		// the pinned note's pin button unpins it; the widget then shows the app's last page
		assertTrue(tap(R.id.widget_pin_button).contains("/First note"));
		assertEquals("", WidgetConfigure.loadSettings(context, id).note);
		// next and previous walk the folder from the shown note; pin keeps the shown one
		assertTrue(tap(R.id.widget_notify_button).contains("/Second note"));
		tap(R.id.widget_pin_button);
		assertEquals(second.pageName, WidgetConfigure.loadSettings(context, id).note);
		assertTrue(tap(R.id.widget_share_button).contains("/First note"));
	}
}
