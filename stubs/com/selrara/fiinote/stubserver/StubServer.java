// Stand-in for the app's server: a small working replacement written from the app's client code
// only (sync, accounts, shared notes, update check; payment answers unpaid, licence checks refuse).
// It also stands in for the handwriting recognition service (/inputtools/request), which no
// package provides: it recognizes nothing and answers one placeholder glyph for each ink request.
// It runs on 127.0.0.1 over HTTPS with a key that keytool makes at build time.
package com.selrara.fiinote.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Keeps accounts, sessions, notes, templates and attachments in memory. Requests carry the
 * session key in one of their two credential fields (as is, or after the 'a' of the app's
 * "millis a key" token); a request without a live session answers 999, one that would take the
 * account over its quota answers 998.
 */
public final class StubServer {
	/** A note record's fields from the title to the font name (see Wire for the letters). */
	static final String HEADER = "sslvcihibbvbvisbbcbbbbs";
	/** Registration result: name, session key, premium, nickname, type, vip end, quota, used,
	 * max notes, max attachment, custom server, its url, user, password, sync interval, reset. */
	static final String ACCOUNT = "ccbsiliiiissssib";
	static final int LARGE = 307200;
	/** The content type that Downloader.fetch takes for a shared note. */
	static final String NOTEBOOK = "application/x-fiinote-notebook";
	/** The rules of RegisterDialog. */
	static final Pattern NAME = Pattern.compile("(?!_)(?!.*?_$)[a-zA-Z0-9_]{3,200}");
	static final Pattern EMAIL = Pattern.compile("[a-zA-Z0-9+._%-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

	static final class User {
		String name, email, password;
		int quota = 50 * 1024;
		boolean fresh;
		final Map<String, Note> notes = new LinkedHashMap<String, Note>();
		final Map<String, Template> templates = new HashMap<String, Template>();
		/** Attachments by owning note or template id, then by name: {hash, data}. */
		final Map<String, Map<String, Object[]>> files = new HashMap<String, Map<String, Object[]>>();
	}

	static final class Note {
		String id;
		long version, contentVersion, metaVersion, syncTime;
		boolean deleted;
		Object[] header;
		String[] links = new String[0];
		int bits, flags;
		String salt, content = "", paint = "";
	}

	static final class Template {
		byte[] record;
		String content, paint;
		long updatedAt;
	}

	private final HttpsServer server;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Share id to {user, note id}. */
	private final Map<String, String[]> shares = new HashMap<String, String[]>();
	private long clock;
	private int latestVersion;
	private String latestNotes;

	private StubServer(HttpsServer server) {
		this.server = server;
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free port) with the key in keystore. */
	public static StubServer start(String keystore, char[] password, int port) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(keystore), password), password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final StubServer stub = new StubServer(https);
		https.createContext("/", stub::handle);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		https.start();
		return stub;
	}

	/** "127.0.0.1:port", what AppSettings.serverHost and serverHosts[0], [1] take. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** "https://127.0.0.1:port", what AppSettings.serverUrl and baseUrl take. */
	public String url() {
		return "https://" + host();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Makes HttpsURLConnection trust the certificate in keystore (besides the system's) and accept
	 * 127.0.0.1 and localhost as host names, for the start command and the tests.
	 */
	public static void trust(String keystore, char[] password) throws Exception {
		TrustManagerFactory own = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		own.init(KeyStore.getInstance(new File(keystore), password));
		TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		system.init((KeyStore) null);
		final X509TrustManager stub = (X509TrustManager) own.getTrustManagers()[0];
		final X509TrustManager sys = (X509TrustManager) system.getTrustManagers()[0];
		X509TrustManager both = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				sys.checkClientTrusted(chain, auth);
			}

			public void checkServerTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				try {
					stub.checkServerTrusted(chain, auth);
				} catch (CertificateException e) {
					sys.checkServerTrusted(chain, auth);
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return sys.getAcceptedIssuers();
			}
		};
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { both }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		final javax.net.ssl.HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> h.equals("127.0.0.1") || h.equals("localhost") || previous.verify(h, s));
	}

	// ---- controls for the tests ----

	public synchronized void setQuota(String user, int kilobytes) {
		users.get(user).quota = kilobytes;
	}

	/** Ends every session of user, so its next request answers 999. */
	public synchronized void endSessions(String user) {
		sessions.values().removeIf(user::equals);
	}

	/** The version that the update check and the changelog offer. */
	public synchronized void setLatestVersion(int version, String notes) {
		latestVersion = version;
		latestNotes = notes;
	}

	public synchronized int usedKilobytes(String user) {
		return (int) ((usedBytes(users.get(user)) + 1023) / 1024);
	}

	public synchronized List<String> noteIds(String user) {
		List<String> ids = new ArrayList<String>();
		for (Note n : users.get(user).notes.values())
			if (!n.deleted)
				ids.add(n.id);
		return ids;
	}

	/** The account's templates by id: the record and the content part as text. */
	public synchronized Map<String, String> templates(String user) {
		Map<String, String> kept = new HashMap<String, String>();
		for (Map.Entry<String, Template> t : users.get(user).templates.entrySet())
			kept.put(t.getKey(), new String(t.getValue().record, StandardCharsets.UTF_8) + t.getValue().content);
		return kept;
	}

	// ---- requests ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> query = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String kv : raw.split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0)
						query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			Object reply;
			synchronized (this) {
				reply = route(ex.getRequestURI().getPath(), body, query, ex.getRequestHeaders().getFirst("Content-Type"));
			}
			byte[] out = reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8) : (byte[]) reply;
			boolean notebook = ex.getRequestURI().getPath().equals("/pub/gdownload.jsp") && query.get("bkp") == null;
			ex.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/html; charset=UTF-8" : notebook ? NOTEBOOK : "application/octet-stream");
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
				ex.getResponseBody().write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** What the handwriting recognizer answers for the ink of a request. */
	public static final String PLACEHOLDER = "\u25a1";

	/**
	 * The recognizer's answer in the form HandwritingRecognizeTask reads (its first candidate is
	 * the third quoted token after SUCCESS): the placeholder for a request that holds ink, a
	 * failure for one that holds none.
	 */
	private static byte[] recognize(String request) {
		String reply = request.contains("\"requests\":[{") && request.contains("\"ink\":[[[")
				? "[\"SUCCESS\",[[\"0\",[\"" + PLACEHOLDER + "\"],[],{}]]]"
				: "[\"FAILED_TO_PARSE_REQUEST_BODY\"]";
		return reply.getBytes(StandardCharsets.UTF_8);
	}

	/** A String reply is a web page, a byte[] one is data, null is 404. */
	private Object route(String path, byte[] body, Map<String, String> query, String type) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (path.startsWith("/sync/") && !path.equals("/sync/ufile2_2.jsp") && !path.equals("/sync/upp_2.jsp") && !path.equals("/sync/uptpl2_2.jsp"))
			in.read();
		switch (path) {
		case "/sync/login2_2.jsp": return login(in);
		case "/sync/reg2_2.jsp": return register(in);
		case "/sync/list2_2.jsp": return list(in);
		case "/sync/del2_2.jsp": return delete(in);
		case "/sync/share2_2.jsp": return share(in);
		case "/sync/size2_2.jsp": return fits(in);
		case "/sync/curl2_2.jsp": return uploadUrl(in);
		case "/sync/up_2.jsp":
		case "/sync/up2_2.jsp": return putNote(in, null);
		case "/sync/upp_2.jsp": return putNote(null, multipart(body, type));
		case "/sync/utpl2_2.jsp": return putTemplate(body, null);
		case "/sync/uptpl2_2.jsp": return putTemplate(null, multipart(body, type));
		case "/sync/ufile2_2.jsp": return putFiles(multipart(body, type));
		case "/sync/dp2_2.jsp": return getNote(in);
		case "/sync/download2.jsp": return getText(in);
		case "/pub/gdownload.jsp": return shared(query);
		case "/pub/check4update.jsp": return update(query);
		case "/changelog.jsp": return page("Changes", latestNotes == null ? "No changes." : "Version " + latestVersion + ": " + latestNotes);
		// payment is never made here, and no licence is ever granted
		case "/pay/checkpay.jsp":
		case "/cad.jsp":
		case "/cvk.jsp": return "3".getBytes(StandardCharsets.UTF_8);
		case "/pay/conetime_f.jsp":
		case "/csub_f.jsp": return page("Payment", "Payment is not available on this server.");
		case "/inputtools/request": return recognize(new String(body, StandardCharsets.UTF_8));
		case "/":
		case "/index.jsp": return page("FiiNote", "Help, terms, shared notes and password reset are not available on this server.");
		default: return null;
		}
	}

	private static List<Wire.Part> multipart(byte[] body, String type) {
		return Wire.multipart(body, type.substring(type.indexOf("boundary=") + 9));
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
				+ text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
	}

	// ---- accounts ----

	private User session(String... credentials) {
		for (String c : credentials) {
			if (c == null)
				continue;
			String name = sessions.get(c);
			if (name == null && c.indexOf('a') >= 0)
				name = sessions.get(c.substring(c.indexOf('a') + 1));
			if (name != null)
				return users.get(name);
		}
		return null;
	}

	private User session(InputStream in) throws IOException {
		return session(Wire.str(in, 1), Wire.str(in, 1));
	}

	private static String hash(String password) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Account name or email, password, an extra field (unused). 1 wrong name or password. */
	private byte[] login(InputStream in) throws IOException {
		String account = Wire.str(in, 1), password = Wire.str(in, 1);
		Wire.str(in, 1);
		for (User u : users.values())
			if ((u.name.equals(account) || u.email.equalsIgnoreCase(account)) && u.password.equals(hash(password)))
				return signIn(u);
		return Wire.reply(1).toByteArray();
	}

	/**
	 * Site (0 global, 1 cn), name, email, password, region picker hidden. 101 bad name, 102 name
	 * taken, 103 bad email, 104 email taken, 105 no site picked.
	 */
	private byte[] register(InputStream in) throws IOException {
		int site = Wire.u8(in);
		String name = Wire.str(in, 1), email = Wire.str(in, 1), password = Wire.str(in, 1);
		boolean skipRegion = Wire.u8(in) == 1;
		int error = name == null || !NAME.matcher(name).matches() ? 101 : users.containsKey(name) ? 102
				: email == null || !EMAIL.matcher(email).matches() ? 103 : 0;
		for (User u : users.values())
			if (error == 0 && u.email.equalsIgnoreCase(email))
				error = 104;
		if (error == 0 && !skipRegion && site != 0 && site != 1)
			error = 105;
		if (error != 0 || password == null || password.length() < 6)
			return Wire.reply(error != 0 ? error : 1).toByteArray();
		User u = new User();
		u.name = name;
		u.email = email;
		u.password = hash(password);
		u.fresh = true;
		users.put(name, u);
		return signIn(u);
	}

	private byte[] signIn(User u) throws IOException {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, u.name);
		ByteArrayOutputStream out = Wire.reply(0);
		Wire.writeAll(out, ACCOUNT, u.name, key, 0, u.name, 0, 0L, u.quota, usedKilobytes(u.name), 0, 0, null, null, null, null, 0, u.fresh ? 1 : 0);
		u.fresh = false;
		return out.toByteArray();
	}

	private long usedBytes(User u) {
		long n = 0;
		for (Note note : u.notes.values())
			n += size(note.content) + size(note.paint);
		for (Template t : u.templates.values())
			n += t.record.length + size(t.content) + size(t.paint);
		for (Map<String, Object[]> files : u.files.values())
			for (Object[] f : files.values())
				n += ((byte[]) f[1]).length;
		return n;
	}

	/** A size in bytes: 998 when it would take the account over its quota; else the quota and the
	 * used space in kilobytes (SizeRequest). */
	private byte[] fits(InputStream in) throws IOException {
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		if (overQuota(u, 0, Wire.num(in, 8)))
			return Wire.reply(998).toByteArray();
		ByteArrayOutputStream out = Wire.reply(0);
		Wire.writeAll(out, "ii", u.quota, usedKilobytes(u.name));
		return out.toByteArray();
	}

	private static long size(String s) {
		return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
	}

	private boolean overQuota(User u, long oldBytes, long newBytes) {
		return usedBytes(u) - oldBytes + newBytes > u.quota * 1024L;
	}

	private long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	// ---- notes ----

	/** Since (a sync time): server time, count, then id, version, content and paint versions,
	 * sync time, flags (1 deleted, 2 trash, 4 archive) of each note changed after it. */
	private byte[] list(InputStream in) throws IOException {
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		long since = Wire.num(in, 8);
		List<Note> changed = new ArrayList<Note>();
		for (Note n : u.notes.values())
			if (n.syncTime > since)
				changed.add(n);
		ByteArrayOutputStream out = Wire.reply(0);
		Wire.writeAll(out, "li", clock, changed.size());
		for (Note n : changed)
			Wire.writeAll(out, "cllllb", n.id, n.version, n.contentVersion, n.metaVersion, n.syncTime, (n.deleted ? 1 : 0) | (n.bits & 6));
		return out.toByteArray();
	}

	/** A count, then the ids of the notes to delete. */
	private byte[] delete(InputStream in) throws IOException {
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		for (int i = (int) Wire.num(in, 2); i > 0; i--) {
			Note n = u.notes.get(Wire.str(in, 1));
			if (n != null) {
				n.deleted = true;
				n.content = n.paint = "";
				n.syncTime = tick();
			}
		}
		return Wire.reply(0).toByteArray();
	}

	/** The record of SyncUploader (writeDeltaHeader / writeUploadHeader). */
	private byte[] putNote(InputStream in, List<Wire.Part> parts) throws IOException {
		if (in == null)
			in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(Wire.part(parts, "data").data));
		if (parts != null)
			in.read();
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		Note n = new Note();
		n.id = Wire.str(in, 1);
		Wire.num(in, 8); // the base version: the last upload wins
		n.version = Wire.num(in, 8);
		n.header = Wire.readAll(in, HEADER);
		n.links = new String[(int) Wire.num(in, 4)];
		for (int i = 0; i < n.links.length; i++)
			n.links[i] = Wire.str(in, 2);
		for (int i = (int) Wire.num(in, 2); i > 0; i--)
			Wire.str(in, 1); // attachments removed since the base: no note attachment is kept
		n.bits = Wire.u8(in);
		if ((n.bits & 128) != 0)
			n.salt = Wire.str(in, 2);
		n.flags = Wire.u8(in);
		Note old = u.notes.get(n.id);
		if (old != null && !old.deleted) {
			n.contentVersion = old.contentVersion;
			n.content = old.content;
			n.metaVersion = old.metaVersion;
			n.paint = old.paint;
		}
		if ((n.bits & 32) != 0) {
			n.contentVersion = Wire.num(in, 8);
			n.content = text(in, parts, "content");
		}
		if ((n.bits & 64) != 0) {
			n.metaVersion = Wire.num(in, 8);
			n.paint = text(in, parts, "paint");
		}
		if (overQuota(u, old == null ? 0 : size(old.content) + size(old.paint), size(n.content) + size(n.paint)))
			return Wire.reply(998).toByteArray();
		n.syncTime = tick();
		u.notes.put(n.id, n);
		return Wire.reply(0).toByteArray();
	}

	/** A text of the record; an empty one was sent as the multipart part of that name, if any. */
	private static String text(InputStream in, List<Wire.Part> parts, String name) throws IOException {
		String text = Wire.str(in, 4);
		Wire.Part p = text == null && parts != null ? Wire.part(parts, name) : null;
		return p != null ? new String(p.data, StandardCharsets.UTF_8) : text == null ? "" : text;
	}

	/** 1 asks for the note upload URL, 2 for the template one; no session gives an empty reply. */
	private byte[] uploadUrl(InputStream in) throws IOException {
		if (session(in) == null)
			return new byte[0];
		return (url() + (Wire.u8(in) == 1 ? "/sync/upp_2.jsp" : "/sync/uptpl2_2.jsp")).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Id, version wanted, the content and paint versions the app has (-1 for none). Answers the
	 * note as NoteSyncResult reads it, with the texts the app lacks; a text over 300 K chars is
	 * left to download2.jsp. 2 when the server has no such note.
	 */
	private byte[] getNote(InputStream in) throws IOException {
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		Note n = u.notes.get(Wire.str(in, 1));
		Wire.num(in, 8);
		boolean content = Wire.num(in, 8) != (n == null ? 0 : n.contentVersion);
		boolean paint = Wire.num(in, 8) != (n == null ? 0 : n.metaVersion);
		if (n == null || n.deleted)
			return Wire.reply(2).toByteArray();
		ByteArrayOutputStream out = Wire.reply(0);
		Wire.writeAll(out, HEADER, n.header);
		out.write(1 | (n.bits & 4) >> 1 | (n.bits & 8) >> 1 | (n.bits & 16) >> 1 | (content ? 16 : 0) | (paint ? 32 : 0)
				| (n.bits & 128) >> 1 | (n.flags & 64) << 1);
		boolean contentFile = content && n.content.length() > LARGE, paintFile = paint && n.paint.length() > LARGE;
		out.write((contentFile ? 1 : 0) | (paintFile ? 2 : 0));
		if ((n.bits & 128) != 0) {
			Wire.str(out, n.salt, 2);
			Wire.num(out, n.links.length, 4);
			for (String link : n.links)
				Wire.str(out, link, 2);
		}
		Map<String, Object[]> files = u.files.get(n.id);
		out.write(1);
		Wire.num(out, files == null ? 0 : files.size(), 2);
		if (files != null)
			for (Map.Entry<String, Object[]> f : files.entrySet())
				Wire.writeAll(out, "sc", String.valueOf(((byte[]) f.getValue()[1]).length), f.getKey());
		Wire.writeAll(out, "llll", n.version, n.syncTime, n.contentVersion, n.metaVersion);
		if (content)
			Wire.str(out, contentFile ? "content" : n.content, 4);
		if (paint)
			Wire.str(out, paintFile ? "paint" : n.paint, 4);
		return out.toByteArray();
	}

	/** Id, file name ("content" or "paint" as getNote named it), kind: the text itself, without a
	 * status (NoteSyncResult.downloadText reads the body as the text); 404 when there is none. */
	private byte[] getText(InputStream in) throws IOException {
		User u = session(in);
		if (u == null)
			return null;
		Note n = u.notes.get(Wire.str(in, 1));
		String name = Wire.str(in, 2);
		if (n == null || n.deleted)
			return null;
		return ("paint".equals(name) ? n.paint : n.content).getBytes(StandardCharsets.UTF_8);
	}

	// ---- templates and attachments ----

	/**
	 * The record of NoteSync (writeNoteHeader), kept as sent. Answers the URL that takes the
	 * attachments (FormUploader) and the names of those the server already has.
	 */
	private byte[] putTemplate(byte[] record, List<Wire.Part> parts) throws IOException {
		if (record == null)
			record = Base64.getMimeDecoder().decode(Wire.part(parts, "data").data);
		InputStream in = new ByteArrayInputStream(record);
		in.read();
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		String id = Wire.str(in, 1);
		Wire.num(in, 8);
		Template t = new Template();
		t.record = record;
		t.updatedAt = Wire.num(in, 8);
		Wire.Part p = parts == null ? null : Wire.part(parts, "content");
		t.content = p == null ? null : new String(p.data, StandardCharsets.UTF_8);
		p = parts == null ? null : Wire.part(parts, "paint");
		t.paint = p == null ? null : new String(p.data, StandardCharsets.UTF_8);
		Template old = u.templates.get(id);
		if (overQuota(u, old == null ? 0 : old.record.length + size(old.content) + size(old.paint), record.length + size(t.content) + size(t.paint)))
			return Wire.reply(998).toByteArray();
		u.templates.put(id, t);
		Map<String, Object[]> files = u.files.get(id);
		ByteArrayOutputStream out = Wire.reply(0);
		Wire.str(out, url() + "/sync/ufile2_2.jsp", 2);
		Wire.num(out, files == null ? 0 : files.size(), 2);
		if (files != null)
			for (String name : files.keySet())
				Wire.str(out, name, 1);
		return out.toByteArray();
	}

	/**
	 * FormUploader's form: u and tok (credentials), pid, tid (the owning id), and files named
	 * "name|hash". Answers 1 (all kept), the owner's file count and the account's used kilobytes.
	 */
	private byte[] putFiles(List<Wire.Part> parts) throws IOException {
		User u = session(text(parts, "u"), text(parts, "tok"));
		if (u == null)
			return Wire.reply(999).toByteArray();
		String owner = text(parts, "tid");
		Map<String, Object[]> files = u.files.computeIfAbsent(owner, k -> new LinkedHashMap<String, Object[]>());
		long oldBytes = 0, newBytes = 0;
		for (Wire.Part p : parts)
			if (p.fileName != null) {
				Object[] old = files.get(p.name.substring(0, p.name.indexOf('|')));
				oldBytes += old == null ? 0 : ((byte[]) old[1]).length;
				newBytes += p.data.length;
			}
		if (overQuota(u, oldBytes, newBytes))
			return Wire.reply(998).toByteArray();
		for (Wire.Part p : parts)
			if (p.fileName != null) {
				int bar = p.name.indexOf('|');
				files.put(p.name.substring(0, bar), new Object[] { p.name.substring(bar + 1), p.data });
			}
		ByteArrayOutputStream out = Wire.reply(0);
		out.write(1);
		Wire.writeAll(out, "ii", files.size(), usedKilobytes(u.name));
		return out.toByteArray();
	}

	private static String text(List<Wire.Part> parts, String name) {
		Wire.Part p = Wire.part(parts, name);
		return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
	}

	// ---- shared notes and the update check ----

	/** A note id: answers the link that serves it (1 when the server does not have the note). */
	private byte[] share(InputStream in) throws IOException {
		User u = session(in);
		if (u == null)
			return Wire.reply(999).toByteArray();
		Note n = u.notes.get(Wire.str(in, 1));
		if (n == null || n.deleted)
			return Wire.reply(1).toByteArray();
		String id = UUID.randomUUID().toString().replace("-", "");
		shares.put(id, new String[] { u.name, n.id });
		ByteArrayOutputStream out = Wire.reply(0);
		Wire.str(out, url() + "/pub/gdownload.jsp?pi=" + id, 2);
		return out.toByteArray();
	}

	/**
	 * pi alone: the shared note in the character form that NotebookImportTask reads (DataWriter's
	 * numbers and strings); with bkp (owner id and name, as the note lists them): that attachment.
	 */
	private Object shared(Map<String, String> query) throws IOException {
		String[] share = shares.get(query.get("pi"));
		if (share == null)
			return null;
		User u = users.get(share[0]);
		Note n = u.notes.get(share[1]);
		if (query.get("bkp") != null) {
			Map<String, Object[]> files = u.files.get(n.id);
			Object[] f = files == null ? null : files.get(query.get("bkp"));
			return f == null ? null : (byte[]) f[1];
		}
		if (n.deleted)
			return null;
		Object[] h = n.header;
		Map<String, Object[]> files = u.files.get(n.id);
		StringWriter w = new StringWriter();
		chars(w, 1, (n.bits & 128) != 0 ? 1 : 0);
		chars(w, h[1], query.get("pi"), n.id, n.version, 0L, 0L, h[0], 0, null, n.content, n.paint, null, 0,
				((n.bits & 8) != 0 ? 1 : 0) | ((n.flags & 64) != 0 ? 2 : 0), 0, h[6], h[5], h[8]);
		// layout width and text colour in three parts, as FileUtils.readInt(DataReader) takes them
		chars(w, (Integer) h[10] >>> 22, (Integer) h[10] >>> 11 & 0x7FF, (Integer) h[10] & 0x7FF, h[14],
				(Integer) h[12] >>> 22, (Integer) h[12] >>> 11 & 0x7FF, (Integer) h[12] & 0x7FF, h[11], h[13], h[9],
				h[22], (byte) (int) (Integer) h[19], (byte) (int) (Integer) h[20], (Integer) h[7] - 1, files == null ? 0 : files.size());
		if (files != null)
			for (String name : files.keySet())
				chars(w, name, name);
		chars(w, h[15], h[16], h[17], 0);
		return w.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** DataWriter's form: a number in 14-bit groups, high first (0x4000 marks more to come); a
	 * string as its length (-1 for null) and its chars. */
	private static void chars(StringWriter w, Object... values) {
		for (Object v : values) {
			String s = v instanceof String || v == null ? (String) v : null;
			long x = v instanceof Long ? (Long) v : v instanceof Integer ? ((Integer) v) & 0xFFFFFFFFL : v instanceof Byte ? ((Byte) v) & 0xFFFFFFFFL : s == null ? 0xFFFFFFFFL : s.length();
			StringBuilder groups = new StringBuilder().append((char) (x & 0x3FFF));
			for (x >>>= 14; x != 0; x >>>= 14)
				groups.insert(0, (char) (0x4000 | (x & 0x3FFF)));
			w.append(groups);
			if (s != null)
				w.append(s);
		}
	}

	/** os, v (the app's version): the newer version on the first line and its notes after it
	 * (Downloader.download), or nothing when there is none. */
	private byte[] update(Map<String, String> query) throws IOException {
		if (latestNotes == null || latestVersion <= Integer.parseInt(query.getOrDefault("v", "0")))
			return new byte[0];
		return (latestVersion + "\n" + latestNotes).getBytes(StandardCharsets.UTF_8);
	}

	/** java StubServer keystore password [port]: runs until stopped. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args[0], args[1].toCharArray(), args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("stub server at " + s.url());
		Thread.currentThread().join();
	}
}
