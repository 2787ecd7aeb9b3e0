package com.selrara.fiinote.wxapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.selrara.fiinote.AppTestSetup;
import com.wallet.univer.R;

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
	}
}
