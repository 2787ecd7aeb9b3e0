/*
 * Checks that resource ids the code writes as literal numbers still point at the expected string
 * and layout. It also checks that the two R classes give the same ids, and that an id from either
 * one resolves in the app's resources.
 */
package com.selrara.fiinote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void pinnedNumbersAndNamesResolveThroughBothRClasses() {
		Context context = RuntimeEnvironment.getApplication();
		// Numbers that the code writes as literals keep their values.
		assertEquals(0x7f0901ce, com.wallet.univer.R.string.please_wait_label);
		// Equal ids let code use either R class interchangeably.
		assertEquals(com.wallet.univer.R.string.please_wait_label, com.selrara.fiinote.R.string.please_wait_label);
		assertEquals("Please wait...", context.getString(0x7f0901ce));
		assertEquals("Please wait...", context.getString(com.selrara.fiinote.R.string.please_wait_label));
		assertEquals("FiiNote", context.getString(com.wallet.univer.R.string.app_name));

		// Inflating by the literal id and then finding title_text shows that the number really
		// resolves to the layout containing that view.
		View title = LayoutInflater.from(context).inflate(0x7f080023, null);
		assertEquals(com.wallet.univer.R.layout.dialog_title, 0x7f080023);
		assertNotNull(title.findViewById(com.selrara.fiinote.R.id.title_text));
	}
}
