/*
 * Checks the AppSettings singleton against the "settings" SharedPreferences: values set through
 * its static setters are read back by a new instance, a stored server host sets both host and URL,
 * and the recent-colour list. Each test resets the singleton afterwards, so the next get reads the
 * preferences again.
 */
package com.selrara.fiinote.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@After
	public void dropSettings() {
		AppSettings.reset();
	}

	@Test
	public void savedSettingIsReadBackByAFreshInstance() {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings first = AppSettings.get(context);
		// Once get has made the instance, getInstance returns that same object even with a null
		// context.
		assertSame(first, AppSettings.getInstance(null));
		AppSettings.setIntervalMillis(45000);
		AppSettings.setCurrentFolder("##notes/work/");

		// Dropping the instance makes getSettings build a new one, so the asserts below can only
		// pass if the values were persisted.
		AppSettings.reset();
		AppSettings fresh = AppSettings.getSettings(context);
		assertNotSame(first, fresh);
		assertEquals(45000, fresh.intervalMillis);
		assertEquals("##notes/work/", AppSettings.currentFolder);
	}

	@Test
	public void serverHostSettingPointsTheUrls() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is in the preferences before AppSettings.get
		// reads them.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("serverHost", "127.0.0.1:8443").commit();
		AppSettings.get(context);
		assertEquals("127.0.0.1:8443", AppSettings.serverHost);
		assertEquals("https://127.0.0.1:8443", AppSettings.serverUrl);
	}

	@Test
	public void aRecentColourPickedAgainMovesToTheFrontWithoutAnEmptySlot() {
		AppSettings.get(RuntimeEnvironment.getApplication());
		AppSettings.addRecentColor(0xFFFF0000);
		AppSettings.addRecentColor(0xFF0000FF);
		// Red picked again moves back to the front: the list goes red; blue, red; then red, blue,
		// with no duplicate and no empty slot.
		AppSettings.addRecentColor(0xFFFF0000);
		assertArrayEquals(new int[] { 0xFFFF0000, 0xFF0000FF }, AppSettings.getInstance(null).recentColors);
	}
}
