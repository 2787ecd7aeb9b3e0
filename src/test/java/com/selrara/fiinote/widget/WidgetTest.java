/*
 * Saves one note, places a 4x4 WidgetProviderC44 widget through Robolectric's
 * ShadowAppWidgetManager and stores widget settings that name the note by its page name. It then
 * hands the provider an APPWIDGET_UPDATE and reads the title the widget drew. Storage is reset
 * after each test.
 */
package com.selrara.fiinote.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@After
	public void dropStorage() {
		NoteStorage.resetStorage(true);
	}

	@Test
	public void widgetUpdateDrawsItsNotesTitle() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// Setup must succeed before anything is saved: a positive result from initStorage fails
		// the test here.
		assertTrue(NoteStorage.initStorage(context, true) <= 0);
		NoteDocument doc = new NoteDocument(NoteStorage.getNotesStore().getPath(), null, null, null);
		doc.setTitle("Shopping list");
		doc.text = new FiiSpannableStringBuilder("milk\nbread\n");
		doc.dirtyText = true;
		doc.createdAt = System.currentTimeMillis();
		// The page name read for the widget settings below is taken after this save, not before
		// it.
		assertTrue(doc.saveNote(context, true, false, true));

		// the launcher places the 4x4 widget; its configuration shows this note
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ShadowAppWidgetManager launcher = shadowOf(manager);
		// createWidget binds a new widget id to the provider class and inflates widget_detail as
		// its view, which getViewFor returns later.
		int id = launcher.createWidget(WidgetProviderC44.class, R.layout.widget_detail);
		WidgetSettings settings = new WidgetSettings();
		settings.type = 2;
		settings.width = 580;
		settings.height = 580;
		// The settings tie the widget to the note by its page name string, not by the NoteDocument
		// object.
		settings.note = doc.pageName;
		// The settings are stored under this widget id before the update, so the update is the
		// first redraw that can see them.
		WidgetConfigure.saveSettings(context, id, settings);

		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		// Calls onReceive directly instead of sending a broadcast, so the redraw finishes on this
		// thread before the title is read; the intent lists only this widget's id.
		launcher.getAppWidgetProviderFor(id).onReceive(context, update);

		TextView title = launcher.getViewFor(id).findViewById(R.id.title_text);
		// Only a contains check: the title must hold "/Shopping list", with any text allowed
		// before it, and the drawn text is the failure message.
		assertTrue(title.getText().toString(), title.getText().toString().contains("/Shopping list"));
	}
}
