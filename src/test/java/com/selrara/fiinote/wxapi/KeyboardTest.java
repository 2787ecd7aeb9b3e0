/*
 * Covers the keyboard entry points through Robolectric-built activities and services, all sharing
 * the static AppSettings.currentNote, which setup and teardown clear along with storage. The photo
 * test runs a fixed chain: pickFromBackgroundMenu opens the menu and waits in nextRequest for the
 * request it starts, answerAndCrop answers it, drives the crop screen and hands the crop result
 * back, and assertNotePicture checks the note's background afterwards. nextRequest polls the main
 * looper because the requests are expected to start from posted work rather than at once. The
 * settings-panel test checks component state through the package manager before and after each
 * switch is clicked.
 */
package com.selrara.fiinote.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.canvas.element.ImageBlock;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.InputMethodSettingsPanel;
import com.selrara.fiinote.leftmenu.LeftMenuPanel2;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wallet.univer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The ways in from the system keyboard: FiiNoteIME started from its intent, photos into its note,
 * the input method FiiKeyboard as the system creates it, and the input-method settings panel that
 * switches on the camera (FiiNoteIMECamera) and the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	private Context context;

	@Before
	public void device() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// A static field, so without this it would keep whatever value an earlier test in the same
		// JVM left.
		StoragePaths.storageState = -1;
	}

	@After
	public void dropStorage() {
		// Both are static and would otherwise make one test's note the next test's current note.
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	@Test
	public void imeActivityStartsAFreshNoteWithTheWritingArea() {
		// Cleared first, so the assertions below can only pass if starting the IME makes the note
		// itself.
		AppSettings.currentNote = null;
		FiiNoteIME ime = Robolectric.buildActivity(FiiNoteIME.class,
				new Intent(context, FiiNoteIME.class).putExtra("FII_WEIXIN", true)).setup().get();
		assertEquals(0, ime.status);
		assertFalse(ime.isFinishing());
		assertTrue(ime.fromWeixin);
		assertNotNull(AppSettings.currentNote);
		assertNull(AppSettings.currentNote.pageName);
		// assertSame, not equals: the editor must edit the note's own text object, so typing
		// changes the note with no copy step.
		assertSame(AppSettings.currentNote.text, ime.editor.getText());
		assertEquals(0, ime.editor.length());
		assertTrue(ime.controller.isShown());
		assertNotNull(ime.findViewById(R.id.write_area));
		assertNotNull(ime.findViewById(R.id.hw_editor));
		// the write panel, as tall as the saved write pad, leaves the note room in the window
		assertTrue(ime.findViewById(R.id.hw_toolbar_container).getLayoutParams().height < ime.getWindow().getDecorView().getHeight());
	}

	@Test
	public void keyboardServiceCreatesItsInputViewWithTheWritingArea() {
		// The controller is built but not yet created, so get() gives the instance whose context
		// the inflater below is cloned into.
		ServiceController<FiiKeyboard> service = Robolectric.buildService(FiiKeyboard.class);
		// Robolectric attaches a service to the application's context; on a device the service's
		// own context inflates its views, as this inflater does
		shadowOf((Application) context).setSystemService(Context.LAYOUT_INFLATER_SERVICE,
				LayoutInflater.from(context).cloneInContext(service.get()));
		// create() runs only after the inflater is registered, so any view the service inflates
		// from here on goes through it.
		FiiKeyboard keyboard = service.create().get();
		View input = keyboard.onCreateInputView();
		// onCreateInputView is expected to return its keyboardView field itself, with the edit
		// text and write area inside that view.
		assertSame(keyboard.keyboardView, input);
		assertNotNull(keyboard.editText);
		assertSame(keyboard.editText, input.findViewById(R.id.editText));
		assertSame(keyboard.handwritingPanel.writeArea, input.findViewById(R.id.write_area));
		assertTrue(keyboard.handwritingPanel.isShown());
		// An empty EditorInfo with restarting false; afterwards currentNote must be set, or the
		// next line throws NullPointerException instead of failing an assertion.
		keyboard.onStartInputView(new EditorInfo(), false);
		assertSame(AppSettings.currentNote.text, keyboard.editText.getText());
	}

	/** A JPEG of the given size where a camera or the gallery leaves it. */
	private static File picture(File file, int width, int height) throws Exception {
		// mkdirs ignores its result; if the folder cannot be made, the FileOutputStream below
		// throws FileNotFoundException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB_8888 bitmap saved as JPEG at quality 90; only its size matters, so 40
			// by 30 here must come back as a 40 by 30 picture in the note.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Picks item of the IME's background menu; returns the request it starts. */
	private static IntentForResult pickFromBackgroundMenu(FiiNoteIME ime, int item) throws Exception {
		ime.editor.selectionToolbar.showBackgroundColorMenu();
		// Takes the application's most recent popup, so no other popup may open between the menu
		// call and this line.
		ListView menu = (ListView) shadowOf((Application) ime.getApplication()).getLatestPopupWindow().getContentView();
		// The position doubles as the id and the view is null; position 0 starts the camera and 1
		// the gallery, as the photo test's comments show.
		menu.performItemClick(null, item, item);
		return nextRequest(ime);
	}

	private static IntentForResult nextRequest(FiiNoteIME ime) throws Exception {
		// Up to 300 rounds of idling the main looper and sleeping 10 ms, about 3 seconds; peek
		// leaves the request in place and the get below removes it.
		for (int i = 0; i < 300 && shadowOf(ime).peekNextStartedActivityForResult() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Gives null if no request arrived in time, so callers fail with a NullPointerException
		// when they read it.
		return shadowOf(ime).getNextStartedActivityForResult();
	}

	/** Answers the request with result; the IME then crops the photo, and "Crop" is pressed. */
	private static void answerAndCrop(FiiNoteIME ime, IntentForResult request, Intent result) throws Exception {
		// The IME gets RESULT_OK for the exact intent it started, and only then is the crop
		// request expected.
		shadowOf(ime).receiveResult(request.intent, Activity.RESULT_OK, result);
		IntentForResult crop = nextRequest(ime);
		assertEquals(50, crop.requestCode);
		// The crop activity is built from the IME's own crop intent, so it works on the photo the
		// IME chose.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// The Crop button is found by position: content's first child, then its second child, then
		// that view's second child; a change in CropImageActivity's layout order breaks this.
		ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
		// Whatever code and intent the cropper set when it finished are passed on as they are, so
		// a failed crop would reach the IME as failed.
		shadowOf(ime).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	private static void assertNotePicture(FiiNoteIME ime, int width, int height) {
		// The picture is checked as the note body's background, and its file is looked up by its
		// suffix in the note's attachment folder.
		ImageBlock picture = AppSettings.currentNote.body.background;
		assertNotNull(picture);
		assertEquals(width, picture.width);
		assertEquals(height, picture.height);
		assertTrue(new File(AppSettings.currentNote.getAttachDir(), picture.suffix).isFile());
		// The IME must be left in editMode 3 once a picture is set.
		assertEquals(3, ime.editMode);
	}

	@Test
	public void photoTakenOrPickedFromTheBackgroundMenuBecomesTheNotesPicture() throws Exception {
		// Granted before the IME starts, so the camera item runs with the permission already held.
		shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
		FiiNoteIME ime = Robolectric.buildActivity(FiiNoteIME.class, new Intent(context, FiiNoteIME.class)).setup().get();

		// taken: the camera writes to the output file and returns no data
		IntentForResult camera = pickFromBackgroundMenu(ime, 0);
		assertEquals(51, camera.requestCode);
		// The camera request wraps the capture intent in its EXTRA_INTENT extra instead of being
		// the capture intent itself.
		Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The file is written before the answer because the camera result carries no data and the
		// IME is expected to read this file.
		picture(new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg"), 40, 30);
		answerAndCrop(ime, camera, null);
		assertNotePicture(ime, 40, 30);

		// picked: the gallery returns the photo's uri
		IntentForResult gallery = pickFromBackgroundMenu(ime, 1);
		assertEquals(51, gallery.requestCode);
		File photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), 20, 50);
		answerAndCrop(ime, gallery, new Intent().setData(Uri.fromFile(photo)));
		// The second size, 20 by 50, shows the gallery photo replaced the 40 by 30 camera photo in
		// the same note.
		assertNotePicture(ime, 20, 50);
	}

	/**
	 * Matches on the activity class name alone; false when nothing resolves or none of the results
	 * is that class.
	 */
	private static boolean offers(PackageManager pm, Intent intent, Class<?> component) {
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0))
			if (info.activityInfo.name.equals(component.getName()))
				return true;
		return false;
	}

	@Test
	public void imeSettingsPanelSwitchesOnTheCameraThatOpensTheImeAndTheKeyboard() throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(pm).installPackage(weixin);
		Intent launcher = pm.getLaunchIntentForPackage(context.getPackageName());
		FiiNote note = Robolectric.buildActivity(FiiNote.class, launcher).setup().get();
		// Up to 200 rounds of 10 ms; if no note appears by then the test goes on and fails at a
		// later step.
		for (int i = 0; i < 200 && note.getCurrentNote() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// the left menu's input-method item opens this panel
		note.dataCache.showPanel(R.layout.btn_ime, false, true, LeftMenuPanel2.menuClickListener);
		// The panel object is not kept; the clicks below go to views found through note.
		new InputMethodSettingsPanel(note);

		Uri output = Uri.fromFile(new File(context.getCacheDir(), "shot.png"));
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
		assertFalse(offers(pm, capture, FiiNoteIMECamera.class));
		// The view with id autoFocusScrollView is the camera switch; the check before and after it
		// shows that clicking it makes FiiNoteIMECamera resolvable for IMAGE_CAPTURE.
		note.findViewById(R.id.autoFocusScrollView).performClick();
		assertTrue(offers(pm, capture, FiiNoteIMECamera.class));

		// another app's camera request opens the keyboard's note with the caller's request
		FiiNoteIMECamera camera = Robolectric.buildActivity(FiiNoteIMECamera.class,
				new Intent(capture).setClass(context, FiiNoteIMECamera.class)).create().get();
		// Only create() has run, and the activity must already be finishing after it has started
		// the IME.
		assertTrue(camera.isFinishing());
		Intent ime = shadowOf(camera).getNextStartedActivity();
		assertEquals(FiiNoteIME.class.getName(), ime.getComponent().getClassName());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ime.getAction());
		assertEquals(output, ime.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// With FLAG_ACTIVITY_FORWARD_RESULT the IME's result goes to the app that sent the capture
		// request, not to FiiNoteIMECamera.
		assertTrue((ime.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		// the keyboard switch enables FiiKeyboard, then sends the user to enable it in the system
		View keyboardSwitch = note.findViewById(R.id.backSpace);
		assertEquals(View.VISIBLE, keyboardSwitch.getVisibility());
		keyboardSwitch.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(context, FiiKeyboard.class)));
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(note).getNextStartedActivity().getAction());
		// The switch stays unselected after the click even though the component is now enabled.
		assertFalse(keyboardSwitch.isSelected());
	}
}
