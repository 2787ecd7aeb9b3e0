package com.selrara.fiinote;

import android.content.Context;

import com.selrara.fiinote.stubserver.StubServer;

/**
 * Starts the app's server stand-in (stubs/) once on 127.0.0.1 and points the app's settings at it,
 * before the app reads them.
 */
public final class TestServer {

	public static StubServer server;

	public static synchronized StubServer start(Context context) throws Exception {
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
