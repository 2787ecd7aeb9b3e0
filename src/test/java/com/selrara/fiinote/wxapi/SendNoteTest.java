/*
 * Each case calls typeNote, which builds a new IME with setup(), appends fixed text and calls
 * sendNote directly, then reads the result the activity set. Setup and teardown reset the static
 * storage state and current note around each test.
 */
package com.selrara.fiinote.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * FiiNoteIME's send button: the typed note goes out as an image to the app that asked for a
 * picture (IMAGE_CAPTURE), written to its output uri or else returned inline.
 */
@RunWith(RobolectricTestRunner.class)
public class SendNoteTest {
	private Context context;

	@Before
	public void device() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		// A static field, so it is set again before every test instead of keeping an earlier
		// test's value.
		StoragePaths.storageState = -1;
	}

	@After
	public void dropStorage() {
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);
	}

	private FiiNoteIME typeNote(Intent intent) {
		// Cleared so each IME, the second one in the same test included, starts its own note.
		AppSettings.currentNote = null;
		FiiNoteIME ime = Robolectric.buildActivity(FiiNoteIME.class, intent).setup().get();
		ime.editor.append("Hello from the keyboard");
		// Called directly with no button click; the result is expected to be set by the time it
		// returns.
		ime.sendNote();
		return ime;
	}

	@Test
	public void sendNoteWritesTheNoteImageForTheCaptureCaller() {
		File out = new File(context.getCacheDir(), "shot.png");
		FiiNoteIME ime = typeNote(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(context, FiiNoteIME.class)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
		assertEquals(Activity.RESULT_OK, shadowOf(ime).getResultCode());
		assertTrue(out.length() > 0);
		// decodeFile gives null for bytes that are not an image, so the null check proves the
		// written file is a real picture.
		Bitmap written = BitmapFactory.decodeFile(out.getPath());
		assertNotNull(written);
		assertTrue(written.getWidth() > 0 && written.getHeight() > 0);

		// without an output uri the picture comes back inline in the result
		ime = typeNote(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(context, FiiNoteIME.class));
		ShadowActivity shadow = shadowOf(ime);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The inline result is expected to carry the action "inline-data", with the bitmap in the
		// "data" extra.
		assertEquals("inline-data", shadow.getResultIntent().getAction());
		Bitmap inline = shadow.getResultIntent().getParcelableExtra("data");
		assertNotNull(inline);
		assertTrue(inline.getWidth() > 0 && inline.getHeight() > 0);
	}
}
