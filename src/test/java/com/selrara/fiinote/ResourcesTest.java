package com.selrara.fiinote;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void stringsResolveThroughBothRClasses() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(com.wallet.univer.R.string.app_name, com.selrara.fiinote.R.string.app_name);
		assertEquals("FiiNote", context.getString(com.selrara.fiinote.R.string.app_name));
		assertEquals("FiiNote", context.getString(com.wallet.univer.R.string.app_name));
	}
}
