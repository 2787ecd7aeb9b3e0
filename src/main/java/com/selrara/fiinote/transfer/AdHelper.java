package com.selrara.fiinote.transfer;

import android.app.ProgressDialog;
import android.content.Context;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.account.SyncState;
import com.selrara.fiinote.storage.cloud.SyncTarget;
import com.selrara.fiinote.storage.sync.SyncEntry;
import com.selrara.fiinote.storage.sync.SyncItem;
import com.selrara.fiinote.storage.sync.SyncVersion;
import com.selrara.fiinote.sync.NoteSync;
import com.selrara.fiinote.sync.NoteSyncResult;
import com.selrara.fiinote.sync.RegisterResult;
import com.selrara.fiinote.sync.ServerResponse;
import com.selrara.fiinote.sync.SyncUploader;
import com.selrara.fiinote.sync.UploadBase;
import com.selrara.fiinote.sync.tasks.ExportOptions;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The sync engine: signs in and registers, syncs notes and templates with the server (on request
 * or, while automatic sync is on, on a timer in its own thread) and shares a note. Status codes are
 * the server's: 0 ok, 3 request failed, 4 not signed in or cancelled, 998 quota exceeded, 999
 * session no longer valid.
 */
public final class AdHelper implements Runnable {
	public static AdHelper instance;
	/** The editor, when one runs; the automatic sync asks its connectivity. */
	public static FiiNote note;
	/** The thread of the automatic sync, while it runs. */
	public static Thread interstitial;
	/** One sync at a time, whoever starts it. */
	private static final Object syncLock = new Object();

	/** The automatic sync is on. */
	boolean enabled;
	/** Stopped: the running automatic sync cancels and its thread ends. */
	boolean disabled;
	/** The last sync changed the note stores behind their lists. */
	public boolean needsRefresh;
	private long nextRun;
	private final byte[] buf = new byte[8];

	public static AdHelper getInstance() {
		if (instance == null)
			instance = new AdHelper();
		return instance;
	}

	// ---- automatic sync ----

	/**
	 * Starts the thread of the automatic sync when it is on (an interval is set) and not running.
	 */
	public static void ensureStarted() {
		AdHelper helper = getInstance();
		synchronized (helper) {
			helper.enabled = AppSettings.get(null).autoRefreshMillis > 0;
			if (helper.enabled && interstitial == null) {
				helper.nextRun = System.currentTimeMillis() + AppSettings.get(null).autoRefreshMillis;
				interstitial = new Thread(helper, "FiiNote sync");
				interstitial.start();
			}
		}
	}

	/**
	 * Times the next automatic sync one interval from now, after the interval changed.
	 */
	public static void reschedule() {
		AdHelper helper = instance;
		if (helper != null) {
			synchronized (helper) {
				helper.enabled = AppSettings.get(null).autoRefreshMillis > 0;
				helper.nextRun = System.currentTimeMillis() + AppSettings.get(null).autoRefreshMillis;
				helper.notifyAll();
			}
		}
	}

	/**
	 * A note was saved: the automatic sync runs within ten seconds.
	 */
	public static void refresh() {
		AdHelper helper = instance;
		if (helper != null) {
			synchronized (helper) {
				long soon = System.currentTimeMillis() + 10000L;
				if (helper.nextRun > soon)
					helper.nextRun = soon;
				helper.notifyAll();
			}
		}
	}

	/**
	 * The automatic sync runs now.
	 */
	public static void showInterstitial() {
		AdHelper helper = instance;
		if (helper != null) {
			synchronized (helper) {
				helper.nextRun = System.currentTimeMillis();
				helper.notifyAll();
			}
		}
	}

	/**
	 * Stops the automatic sync before the data changes under it; a running sync cancels. The next
	 * getInstance makes a new engine.
	 */
	public static void stop() {
		AdHelper helper = instance;
		if (helper != null) {
			synchronized (helper) {
				helper.disabled = true;
				helper.notifyAll();
			}
		}
		instance = null;
		interstitial = null;
	}

	/**
	 * Ends what runs and starts the automatic sync again with a fresh interval, if it ran.
	 */
	public static void reset() {
		boolean running = interstitial != null;
		stop();
		if (running)
			ensureStarted();
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (this) {
				long now = System.currentTimeMillis();
				while (!disabled && (!enabled || now < nextRun)) {
					try {
						wait(enabled ? nextRun - now : 0L);
					} catch (InterruptedException e) {
						return;
					}
					now = System.currentTimeMillis();
				}
				if (disabled)
					return;
				nextRun = now + AppSettings.get(null).autoRefreshMillis;
			}
			NetworkCheck check = new NetworkCheck(this);
			if (!check.isCancelled())
				runSync(null, check, false);
		}
	}

	/**
	 * Stores whether the automatic sync may run, and starts it when it may.
	 */
	public static void saveAdChoice(Context context, boolean enabled) {
		AppSettings.get(context);
		AppSettings.setAdType(enabled ? 1 : 0);
		if (enabled) {
			ensureStarted();
			reschedule();
		}
	}

	/**
	 * True while the signed-in account has premium days left.
	 */
	public static boolean isPremium() {
		Account account = Account.current();
		if (account == null)
			return false;
		synchronized (account.lock) {
			return account.userName != null && account.getRemainingDays() > 0;
		}
	}

	// ---- sign in ----

	/**
	 * Signs in with an account name (or email) and password.
	 */
	public static RegisterResult register(String account, String password, String extra, CancelCheck cancel) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(0);
			FileUtils.writeString(out, account);
			FileUtils.writeString(out, password);
			FileUtils.writeString(out, extra);
		} catch (IOException e) {
		}
		return readAccount(Downloader.request(AppSettings.serverUrl + "/sync/login2_2.jsp", out.toByteArray(), cancel, new byte[512]));
	}

	/**
	 * Registers a new account on the server site mode (0 global, 1 cn) and signs it in.
	 */
	public static RegisterResult register(int mode, String username, String email, String password, boolean skipRegion, CancelCheck cancel) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(0);
			out.write(mode);
			FileUtils.writeString(out, username);
			FileUtils.writeString(out, email);
			FileUtils.writeString(out, password);
			out.write(skipRegion ? 1 : 0);
		} catch (IOException e) {
		}
		return readAccount(Downloader.request(AppSettings.serverUrl + "/sync/reg2_2.jsp", out.toByteArray(), cancel, new byte[512]));
	}

	private static RegisterResult readAccount(byte[] reply) {
		int status = UploadBase.parseResponse(reply);
		if (status != 0)
			return new RegisterResult(status);
		RegisterResult result = new RegisterResult(0);
		byte[] b8 = new byte[8];
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(reply);
			in.skip(3L);
			result.userName = FileUtils.readString(in);
			result.sessionKey = FileUtils.readString(in);
			result.premiumServer = in.read() == 1;
			result.nickname = FileUtils.readString(in, b8);
			result.accountType = FileUtils.readInt(in, b8);
			result.vipExpiry = FileUtils.readLong(in, b8);
			result.quota = FileUtils.readInt(in, b8);
			result.usedSpace = FileUtils.readInt(in, b8);
			result.maxNotes = FileUtils.readInt(in, b8);
			result.maxAttachment = FileUtils.readInt(in, b8);
			result.customServer = FileUtils.readString(in, b8);
			result.customServerUrl = FileUtils.readString(in, b8);
			result.customUser = FileUtils.readString(in, b8);
			result.customPassword = FileUtils.readString(in, b8);
			result.syncInterval = FileUtils.readInt(in, b8);
			result.resetSync = in.read() == 1;
		} catch (IOException e) {
			return new RegisterResult(3);
		}
		return result;
	}

	// ---- sync ----

	/**
	 * Syncs what changed since the last sync.
	 */
	public final int sync(ProgressDialog dialog, CancelCheck cancel) {
		return runSync(dialog, cancel, false);
	}

	/**
	 * Syncs everything again: the server's whole list, every note and every template.
	 */
	public final int fullSync(ProgressDialog dialog, CancelCheck cancel) {
		return runSync(dialog, cancel, true);
	}

	private int runSync(ProgressDialog dialog, CancelCheck cancel, boolean full) {
		synchronized (syncLock) {
			Account account = Account.current();
			if (account == null)
				return 4;
			String token;
			String key;
			long since;
			synchronized (account.dataCache) {
				token = account.token;
				key = account.getToken();
				if (account.userName == null || account.isExpired(2592000000L))
					return 4;
				since = full ? 0L : account.lastSyncTime;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				out.write(0);
				FileUtils.writeString(out, token);
				FileUtils.writeString(out, key);
				FileUtils.writeLong(out, since, buf);
			} catch (IOException e) {
			}
			byte[] reply = Downloader.request(AppSettings.serverUrl + "/sync/list2_2.jsp", out.toByteArray(), cancel, UploadBase.buffer);
			int status = UploadBase.parseResponse(reply);
			if (status != 0)
				return status;
			long serverTime;
			ArrayList<SyncTarget> server = new ArrayList<SyncTarget>();
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(reply);
				in.skip(3L);
				serverTime = FileUtils.readLong(in, buf);
				for (int n = FileUtils.readInt(in, buf); n > 0; n--) {
					SyncTarget target = new SyncTarget(FileUtils.readString(in));
					target.modifiedAt = FileUtils.readLong(in, buf);
					target.editTime = FileUtils.readLong(in, buf);
					target.saveTime = FileUtils.readLong(in, buf);
					target.syncTime = FileUtils.readLong(in, buf);
					int flags = in.read();
					target.deleted = (flags & 1) == 1;
					target.archive = (flags & 4) == 4;
					server.add(target);
				}
			} catch (IOException e) {
				return 3;
			}

			// The local notes, and what the account knows of each from the last sync
			HashMap<String, NoteEntry> local = new HashMap<String, NoteEntry>();
			synchronized (NoteStorage.lock) {
				for (NoteFolder store : new NoteFolder[] { NoteStorage.getNotesStore(), NoteStorage.getArchiveStore(), NoteStorage.getTrashStore() }) {
					if (store != null)
						local.putAll(store.entries);
				}
			}
			HashMap<String, SyncVersion> known = new HashMap<String, SyncVersion>();
			synchronized (account.dataCache) {
				for (String id : account.entries.keySet()) {
					ArrayList<SyncVersion> versions = account.entries.get(id).versions;
					if (!versions.isEmpty())
						known.put(id, versions.get(versions.size() - 1));
				}
			}
			LinkedList<SyncItem> templates = new LinkedList<SyncItem>();
			TemplateStore store = TemplateStore.ensureLoaded() ? TemplateStore.getInstance() : null;
			if (store != null) {
				if (full)
					store.collectAll(templates);
				else
					store.collectUpdates(account, templates);
			}
			int total = server.size() + local.size() + templates.size() + 1;
			int done = 0;

			// Notes the server changed, unless they changed here too: then this side wins
			ExportOptions options = new ExportOptions();
			for (SyncTarget target : server) {
				progress(dialog, ++done, total);
				NoteEntry entry = local.get(target.noteId);
				SyncVersion version = known.get(target.noteId);
				if (entry != null && changed(entry, version))
					continue;
				// Deleted on another device and unchanged here: deleted here too, and not sent again
				if (target.deleted && entry != null) {
					NoteStorage.deletePage(null, entry.folder, entry.fileName, true);
					synchronized (account.dataCache) {
						account.entries.remove(target.noteId);
					}
					known.put(target.noteId, null);
					needsRefresh = true;
				}
				if (target.deleted || version != null && version.modifiedAt == target.modifiedAt
						&& version.editTime == target.editTime && version.saveTime == target.saveTime && entry != null)
					continue;
				NoteSyncResult result = NoteSyncResult.syncNote(options, target, entry == null ? null : localTarget(entry), buf, cancel, true, true);
				if (result.status != 0) {
					if (!options.mainEntries.isEmpty() || !options.otherEntries.isEmpty())
						needsRefresh = true;
					return result.status;
				}
				known.put(target.noteId, null);
			}
			if (!options.mainEntries.isEmpty() || !options.otherEntries.isEmpty())
				needsRefresh = true;

			// Notes changed here
			for (NoteEntry entry : local.values()) {
				progress(dialog, ++done, total);
				SyncVersion version = known.get(entry.fileName);
				// A version of null marks a note this sync just downloaded or deleted
				if (known.containsKey(entry.fileName) && version == null || !full && !changed(entry, version))
					continue;
				SyncTarget base = null;
				if (version != null) {
					base = new SyncTarget(entry.fileName);
					base.modifiedAt = version.modifiedAt;
					base.editTime = version.editTime;
					base.saveTime = version.saveTime;
				}
				status = SyncUploader.syncUp(localTarget(entry), base, buf, cancel, false);
				if (status != 0)
					return status;
			}

			// Notes deleted here since the last sync
			ArrayList<String> deleted = new ArrayList<String>();
			for (String id : known.keySet()) {
				if (known.get(id) != null && !local.containsKey(id))
					deleted.add(id);
			}
			if (!deleted.isEmpty()) {
				out.reset();
				try {
					out.write(0);
					FileUtils.writeString(out, token);
					FileUtils.writeString(out, key);
					FileUtils.writeShort(out, (short) deleted.size(), buf);
					for (String id : deleted)
						FileUtils.writeString(out, id);
				} catch (IOException e) {
				}
				status = UploadBase.parseResponse(Downloader.request(AppSettings.serverUrl + "/sync/del2_2.jsp", out.toByteArray(), cancel, UploadBase.buffer));
				if (status != 0)
					return status;
				synchronized (account.dataCache) {
					for (String id : deleted)
						account.entries.remove(id);
					account.flush(true);
				}
			}

			// Templates
			for (SyncItem item : templates) {
				progress(dialog, ++done, total);
				status = NoteSync.syncNote(new SyncState(item.template), null, buf, cancel);
				if (status != 0)
					return status;
			}

			account = Account.current();
			if (account == null)
				return 4;
			synchronized (account.dataCache) {
				if (account.lastSyncTime < serverTime)
					account.lastSyncTime = serverTime;
				account.flush(true);
			}
			progress(dialog, total, total);
			return 0;
		}
	}

	/**
	 * True when the note changed since the version the account knows.
	 */
	private static boolean changed(NoteEntry entry, SyncVersion version) {
		return version == null || version.modifiedAt != entry.created || version.editTime != entry.modifiedTime
				|| version.saveTime != entry.syncTime;
	}

	private static SyncTarget localTarget(NoteEntry entry) {
		SyncTarget target = new SyncTarget(entry.fileName);
		target.storageId = entry.folder;
		target.modifiedAt = entry.created;
		target.editTime = entry.modifiedTime;
		target.saveTime = entry.syncTime;
		target.createdAt = entry.date;
		target.mode = entry.priority;
		target.archive = NoteStorage.isArchiveFolder(entry.folder);
		target.hasPicture = entry.hasPicture;
		target.hidden = entry.hidden;
		target.pinned = entry.pinned;
		target.locked = entry.locked;
		target.hasAppLink = entry.hasAppLink;
		for (int i = 0; i < entry.tags.count; i++)
			target.metaBlock.add(entry.tags.items[i]);
		return target;
	}

	private static void progress(ProgressDialog dialog, int done, int total) {
		if (dialog != null)
			dialog.setProgress(done * 100 / total);
	}

	// ---- sharing ----

	/**
	 * Shares the open note: sends it when it changed since the last sync, then asks the server for
	 * the link to it.
	 */
	public final ServerResponse request(ProgressDialog dialog, CancelCheck cancel) {
		NoteDocument document = AppSettings.currentNote;
		Account account = Account.current();
		if (document == null || account == null)
			return new ServerResponse(4, null);
		synchronized (syncLock) {
			NoteEntry entry;
			synchronized (NoteStorage.lock) {
				entry = NoteStorage.storeForPath(document.storageId).findEntry(document.pageName);
			}
			if (entry == null)
				return new ServerResponse(1, null);
			String token;
			String key;
			SyncTarget base = null;
			synchronized (account.dataCache) {
				token = account.token;
				key = account.getToken();
				if (account.userName == null || account.isExpired(2592000000L))
					return new ServerResponse(4, null);
				SyncEntry known = account.entries.get(entry.fileName);
				if (known != null && !known.versions.isEmpty()) {
					SyncVersion version = known.versions.get(known.versions.size() - 1);
					if (!changed(entry, version))
						base = localTarget(entry);
				}
			}
			progress(dialog, 1, 3);
			if (base == null) {
				int status = SyncUploader.syncUp(localTarget(entry), null, buf, cancel, false);
				if (status != 0)
					return new ServerResponse(status, null);
			}
			progress(dialog, 2, 3);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				out.write(0);
				FileUtils.writeString(out, token);
				FileUtils.writeString(out, key);
				FileUtils.writeString(out, entry.fileName);
			} catch (IOException e) {
			}
			byte[] reply = Downloader.request(AppSettings.serverUrl + "/sync/share2_2.jsp", out.toByteArray(), cancel, UploadBase.buffer);
			int status = UploadBase.parseResponse(reply);
			if (status != 0)
				return new ServerResponse(status, null);
			String url;
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(reply);
				in.skip(3L);
				url = FileUtils.readString(in, buf);
			} catch (IOException e) {
				return new ServerResponse(3, null);
			}
			progress(dialog, 3, 3);
			return new ServerResponse(0, url);
		}
	}
}
