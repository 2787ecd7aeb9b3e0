package com.selrara.fiinote;

import android.content.Context;
import android.os.Environment;

import com.selrara.fiinote.stubserver.StubServer;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device the app runs on under Robolectric: external storage mounted (Robolectric keeps it in
 * a fresh folder under java.io.tmpdir, target/tmp), and the app's server stand-in (stubs/) started
 * once on 127.0.0.1 with the app's settings pointed at it before the app reads them.
 */
public final class AppTestSetup {

	public static StubServer server;

	public static synchronized StubServer start(Context context) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
				.commit();
		return server;
	}
}
