package com.selrara.fiinote.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.selrara.fiinote.AppTestSetup;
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
import org.robolectric.android.controller.ServiceController;

/**
 * The ways in from the system keyboard: FiiNoteIME started from its intent, and the input method
 * FiiKeyboard as the system creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	private Context context;

	@Before
	public void device() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		StoragePaths.storageState = -1;
	}

	@After
	public void dropStorage() {
		AppSettings.currentNote = null;
		NoteStorage.resetStorage(false);
	}

	@Test
	public void imeActivityStartsAFreshNoteWithTheWritingArea() {
		AppSettings.currentNote = null;
		FiiNoteIME ime = Robolectric.buildActivity(FiiNoteIME.class,
				new Intent(context, FiiNoteIME.class).putExtra("FII_WEIXIN", true)).setup().get();
		assertEquals(0, ime.status);
		assertFalse(ime.isFinishing());
		assertTrue(ime.fromWeixin);
		assertNotNull(AppSettings.currentNote);
		assertNull(AppSettings.currentNote.pageName);
		assertSame(AppSettings.currentNote.text, ime.editor.getText());
		assertEquals(0, ime.editor.length());
		assertTrue(ime.controller.isShown());
		assertNotNull(ime.findViewById(R.id.write_area));
		assertNotNull(ime.findViewById(R.id.hw_editor));
	}

	@Test
	public void keyboardServiceCreatesItsInputViewWithTheWritingArea() {
		ServiceController<FiiKeyboard> service = Robolectric.buildService(FiiKeyboard.class);
		// Robolectric attaches a service to the application's context; on a device the service's
		// own context inflates its views, as this inflater does
		shadowOf((Application) context).setSystemService(Context.LAYOUT_INFLATER_SERVICE,
				LayoutInflater.from(context).cloneInContext(service.get()));
		FiiKeyboard keyboard = service.create().get();
		View input = keyboard.onCreateInputView();
		assertSame(keyboard.keyboardView, input);
		assertNotNull(keyboard.editText);
		assertSame(keyboard.editText, input.findViewById(R.id.editText));
		assertSame(keyboard.handwritingPanel.writeArea, input.findViewById(R.id.write_area));
		assertTrue(keyboard.handwritingPanel.isShown());
		keyboard.onStartInputView(new EditorInfo(), false);
		assertSame(AppSettings.currentNote.text, keyboard.editText.getText());
	}
}
