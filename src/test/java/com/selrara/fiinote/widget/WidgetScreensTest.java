/*
 * Drives WidgetConfigure and DelPage as Robolectric activities for a widget placed through the
 * launcher shadow. setUp resets and initialises storage, then creates one widget id and binds it
 * to WidgetProviderC44; tearDown drops the storage again. Most tests use that id. The configure
 * tests check the saved WidgetSettings and the activity result, including a page picked through
 * BrowserActivity's result. The delete test checks that DelPage moves the pinned page to the trash
 * and clears the pin.
 */
package com.selrara.fiinote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget's configuration screen, as the launcher starts it for a placed widget, and the
 * delete-page screen that the widget's delete button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

	/**
	 * Both fields are set in setUp before every test.
	 */
	private Context context;
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// Reset so that initStorage sets up storage for this test instead of keeping an earlier
		// test's.
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
		// the launcher places a 4x4 widget and binds its id to the provider
		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
		// createWidget gives the id, and addBoundWidget makes the manager report it with its
		// provider. An unbound id makes the configure screen close, as the test using widgetId + 1
		// shows.
		widgetId = launcher.createWidget(WidgetProviderC44.class, R.layout.widget_detail);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, WidgetProviderC44.class);
		launcher.addBoundWidget(widgetId, info);
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	@Test
	public void configureSavesColourBackgroundAndSizeThenFinishesOk() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// setup() takes the activity through create, start and resume.
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		// The result starts as cancelled and only turns OK when Apply is pressed.
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertTrue(screen.defaultRadio.isChecked());

		// The colour is set on the field before the colour radio is clicked, and that field is
		// what Apply saves as bgColor.
		screen.bgColor = 0xFF204060;
		screen.colorRadio.performClick();
		// The saved width must equal what widthFromProgress gives for progress 40.
		screen.widthSeek.setProgress(40);
		screen.findViewById(R.id.applyBtn).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result intent must carry the same widget id back to the launcher.
		assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		WidgetSettings saved = WidgetConfigure.loadSettings(context, widgetId);
		assertFalse(saved.useDefault);
		assertEquals(0xFF204060, saved.bgColor);
		assertNull(saved.bgUrl);
		assertEquals(screen.widthFromProgress(40), saved.width);
		assertEquals(2, saved.type); // WidgetProviderC44's index among the providers
	}

	@Test
	public void configureForAWidgetTheLauncherNoLongerHasCloses() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId + 1);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void configureSavesTheScaleAndThePagePickedInTheNoteListWhichTheWidgetThenShows() {
		// The page is saved into the unfiled notes folder so that the note list can offer it.
		NoteDocument doc = new NoteDocument("##notes/##unfiled", null, null, null);
		doc.setTitle("Picked page");
		doc.text = new FiiSpannableStringBuilder("picked\n");
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
		// Scale progress 40 is saved as 2.8.
		screen.scaleSeek.setProgress(40);
		// the page radio opens the note list to pick a page; the tapped row comes back
		screen.findViewById(R.id.defaultpage).performClick();
		// Idling the main looper runs the click's posted work, which starts the pick activity for
		// a result.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.selrara.fiinote.PICK_PAGE", pick.intent.getAction());
		// The note list is built from the very intent the configure screen sent, as if it had been
		// started for a result.
		BrowserActivity list = Robolectric.buildActivity(BrowserActivity.class, pick.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The row list is found by its numeric view id, and the loop looks for the row whose
		// fileName is the saved page.
		ListView rows = list.findViewById(2131165694);
		int row = 0;
		while (!doc.pageName.equals(((ListEntry) rows.getAdapter().getItem(row)).fileName))
			row++;
		// Clicking the row sets the note list's result. It is then handed to the configure screen
		// by receiveResult, because no running activity stack delivers it.
		shadowOf(rows).performItemClick(row);
		shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Apply saves the settings and redraws the widget, whose title then names the picked page.
		screen.findViewById(R.id.applyBtn).performClick();

		WidgetSettings saved = WidgetConfigure.loadSettings(context, widgetId);
		assertEquals(2.8f, saved.scale, 0.001f);
		assertEquals(doc.pageName, saved.note);
		TextView title = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.title_text);
		assertTrue(title.getText().toString(), title.getText().toString().contains("/Picked page"));
	}

	@Test
	public void delPageDeletesTheShownNoteAndUnpinsIt() {
		NoteDocument doc = new NoteDocument("##notes/##unfiled", null, null, null);
		doc.text = new FiiSpannableStringBuilder("old note\n");
		doc.createdAt = System.currentTimeMillis();
		doc.dirtyText = true;
		assertTrue(doc.saveNote(context, false, false, true));
		AppSettings.setCurrentFolder("##notes/##unfiled"); // as the app left it
		// The note is pinned to the widget through its saved settings, so DelPage has a pin to
		// clear.
		WidgetSettings settings = new WidgetSettings();
		settings.type = 2;
		settings.note = doc.pageName;
		WidgetConfigure.saveSettings(context, widgetId, settings);

		// The view URI carries the page name and then the widget id after the fiinote_widget
		// scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fiinote_widget://" + doc.pageName + "/" + widgetId));
		DelPage screen = Robolectric.buildActivity(DelPage.class, intent).setup().get();
		// DelPage stays open until its delete button is tapped.
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.choose_del_page_choose_btn_index).performClick();

		assertTrue(screen.isFinishing());
		// The note must leave the notes store, land in the trash store, and leave the widget's pin
		// empty.
		assertNull(NoteStorage.getNotesStore().find(doc.pageName));
		assertNotNull(NoteStorage.getTrashStore().find(doc.pageName));
		assertEquals("", WidgetConfigure.loadSettings(context, widgetId).note);
	}
}
