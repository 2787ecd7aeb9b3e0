package com.selrara.fiinote;

import android.content.Context;
import android.os.Environment;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.stubserver.StubServer;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device the app runs on under Robolectric: external storage mounted (Robolectric keeps it in
 * a fresh folder under java.io.tmpdir, target/tmp) and emptied, the app's storage and settings of
 * an earlier test dropped, and the app's server stand-in (stubs/) started once on 127.0.0.1 with
 * the app's settings (its handwriting recognizer's too) pointed at it before the app reads them.
 */
public final class AppTestSetup {

	public static StubServer server;

	public static synchronized StubServer start(Context context) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test gets a new application: nothing of an earlier one's storage or settings stays.
		// The app keeps the external storage path of the first test, so its content goes too.
		wipe(StoragePaths.externalStorageDir, false);
		NoteStorage.resetStorage(false);
		StoragePaths.storageState = -1;
		AppSettings.reset();
		AppSettings.currentNote = null;
		AppSettings.currentActivity = null;
		// a page preview loaded in an earlier test is of a note of the same name that is gone
		AppSettings.loadedFileName = null;
		AppSettings.preloadedPage = null;
		String keystore = System.getProperty("stub.keystore", "target/stub-server.jks");
		if (server == null) {
			StubServer.trust(keystore, "stubpass".toCharArray());
			server = StubServer.start(keystore, "stubpass".toCharArray(), 0);
		}
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("serverHost", server.host())
				.putString("serverHosts", server.host() + "\n" + server.host())
				.putString("serverUrl", server.url())
				.putString("baseUrl", server.url())
				.putString("handwritingUrl", server.url() + "/inputtools/request?ime=handwriting")
				.commit();
		return server;
	}

	private static void wipe(File dir, boolean self) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				wipe(f, true);
		if (self)
			dir.delete();
	}
}
