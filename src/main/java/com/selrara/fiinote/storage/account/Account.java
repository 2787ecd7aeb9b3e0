/*
 * Holds the single current account and its sync bookkeeping in a static instance. The static load
 * reads account.dat into a fresh object and publishes it only when the read succeeds, reset drops
 * it, and current and its two aliases return it. parseBytes and toBytes encode every field in one
 * fixed order after a leading zero byte, so a field added to one must go in the same place in the
 * other. Writes go through flush and BaseState.save, and the dirty flag keeps a pending write
 * alive after a failed save.
 */
package com.selrara.fiinote.storage.account;

import android.content.Context;

import com.selrara.fiinote.storage.BaseState;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.sync.SyncEntry;
import com.selrara.fiinote.storage.sync.SyncVersion;
import com.selrara.fiinote.storage.sync.TimestampUtil;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * The signed-in account of this data and its sync state, kept in fiinote/account.dat, so it
 * moves with the data when the user changes. Every access locks dataCache (also reachable as lock
 * and syncLock); the account lock is taken before NoteStorage.lock.
 */
public final class Account extends BaseState {
	/**
	 * Null before a successful load, after a failed load and after reset.
	 */
	private static Account instance;

	/**
	 * lock, syncLock and dataCache are one object, so synchronizing on any of them excludes the
	 * other two.
	 */
	public final Object lock = dataCache;
	public final Object syncLock = dataCache;

	// ---- sign-in ----
	public String userName;
	/** Login time in milliseconds, the letter 'a', then the session key; null when signed out. */
	public String token;
	public String nickname;
	public int accountType;
	public boolean premiumServer;
	public boolean loggedOut;
	public long vipExpiry;
	/** Quota and usage in kilobytes; a quota of 0 stands for 50 MB. */
	public int quota;
	public int used;
	public int extraBytes;
	public int level;
	public int maxNotes;
	public int maxAttachment;
	public String statusText;
	public boolean flagged;
	public String customServer;
	public String customServerUrl;
	public String customUser;
	public String customPassword;
	public int syncInterval;
	/**
	 * Created lazily by getDeviceId and cleared by reset.
	 */
	private String deviceId;

	// ---- subscription and licence ----
	public int subscriptionPlan;
	/**
	 * Stored in seconds; getSubscriptionState multiplies it by 1000 before comparing it with the
	 * clock.
	 */
	public int subscriptionEnd;
	public int subscriptionStart;
	public int subscriptionStatus;
	public String serial;
	public String signature;
	public String expiry;
	public long checkedAt;
	public boolean expired;

	// ---- sync state ----
	public long lastSyncTime;
	public long lastPullTime;
	public long lastPushTime;
	public long lastFileSyncTime;
	/**
	 * Each set is stored as its count followed by its strings, so its order is not kept across a
	 * save and load.
	 */
	public final HashSet<String> pendingDeletes = new HashSet<String>();
	public final HashSet<String> pendingUploads = new HashSet<String>();
	public final HashSet<String> pendingDownloads = new HashSet<String>();
	public final HashSet<String> syncedItems = new HashSet<String>();
	/**
	 * Each key maps to a SyncEntry whose versions are stored as six longs apiece.
	 */
	public final HashMap<String, SyncEntry> entries = new HashMap<String, SyncEntry>();
	public final HashMap<String, TimestampUtil> timestamps = new HashMap<String, TimestampUtil>();
	public final HashMap<String, TimestampUtil> calendarTimes = new HashMap<String, TimestampUtil>();
	public long pendingVersion;
	public boolean serverMode;
	public int syncMode;
	public int syncRevision;
	public int syncServerTime;
	public int maxCount;
	public long newNoteCount;
	public long newNoteTotal;

	// ---- change times ----
	/** When the notes store changed. */
	public long notesModified;
	/** When the archive store changed. */
	public long trashModified;
	/** When folders or other settings changed. */
	public long lastModified;
	public long symbolsTime;
	public long shortcutsTime;
	/** Something changed that flush has not written yet. */
	public boolean dirty;

	/**
	 * Not synchronized; it returns whatever load or reset stored last.
	 */
	public static Account current() {
		return instance;
	}

	public static Account getInstance() {
		return current();
	}

	public static Account getCurrent() {
		return current();
	}

	/**
	 * A missing file gives a new, signed-out account. On a failed read there is no account.
	 */
	public static boolean load(Context context) {
		Account account = new Account();
		// The path is built by plain concatenation, so getFiinoteDir is expected to end with a
		// separator.
		if (!account.load(context, new java.io.File(StoragePaths.getFiinoteDir() + "account.dat"))) {
			instance = null;
			return false;
		}
		instance = account;
		return true;
	}

	/**
	 * Drops the account; with cloudDisconnect the running sync stops first.
	 */
	public static void reset(boolean cloudDisconnect) {
		// The sync is stopped before the instance is dropped.
		if (cloudDisconnect)
			AdHelper.stop();
		instance = null;
	}

	/**
	 * Writes the account when changed is set or something changed before.
	 */
	public final void flush(boolean changed) {
		synchronized (dataCache) {
			if (changed)
				dirty = true;
			// When save fails, dirty stays true, so a later flush(false) still retries the write.
			if (dirty && save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "account.dat", "account"))
				dirty = false;
		}
	}

	public final void logout() {
		// flush takes the same monitor again; Java monitors are reentrant, so the nested lock does
		// not block.
		synchronized (dataCache) {
			userName = null;
			// Only the sign-in name and token are cleared; quota, sync state and the other fields
			// stay as they are.
			token = null;
			loggedOut = true;
			flush(true);
		}
	}

	/**
	 * The session key part of the token.
	 */
	public final String getToken() {
		// The token is read once into a local, so a concurrent logout cannot null it between the
		// check and the substring.
		String t = token;
		if (t == null)
			return null;
		// For the token "12345aK9" this gives "K9". A token without 'a' makes indexOf return -1,
		// and the whole token is returned.
		return t.substring(t.indexOf('a') + 1);
	}

	/**
	 * True when signed out, or when the login is older than maxAge milliseconds.
	 */
	public final boolean isExpired(long maxAge) {
		String t = token;
		if (t == null)
			return true;
		try {
			// For the token "1000aK", a clock of 5000 and a maxAge of 3000, the age is 4000, which
			// is greater than 3000, so the result is true. A token without 'a' makes substring(0,
			// -1) throw, which the catch turns into expired.
			return System.currentTimeMillis() - Long.parseLong(t.substring(0, t.indexOf('a'))) > maxAge;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * A random id made once for this data.
	 */
	public final String getDeviceId() {
		synchronized (dataCache) {
			// The id is generated under the lock, so two threads cannot create two different ids,
			// and flush(true) stores it at once.
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				flush(true);
			}
			return deviceId;
		}
	}

	public final boolean hasSpace(int kilobytes) {
		// With a quota of 0 the limit is 51200 KB; used 51000 plus 300 gives 51300, which is over
		// the limit, so the result is false.
		return used + kilobytes <= (quota == 0 ? 50 * 1024 : quota);
	}

	/**
	 * Whole days of premium left, 0 when it ran out.
	 */
	public final int getRemainingDays() {
		long left = vipExpiry - System.currentTimeMillis();
		// A partial day counts as a whole day: 36 hours left gives 1 + 1 = 2, and exactly 24 hours
		// left also gives 2.
		return left <= 0 ? 0 : (int) (left / 86400000L) + 1;
	}

	/**
	 * The subscription status while the subscription lasts (its end in seconds), else 0.
	 */
	public final int getSubscriptionState() {
		// Multiplying by the long 1000L keeps the seconds-to-milliseconds conversion from
		// overflowing int.
		return subscriptionEnd * 1000L > System.currentTimeMillis() ? subscriptionStatus : 0;
	}

	// ---- file ----

	@Override
	protected final void reset(Context context) {
		// Every field goes back to its default. This gives a blank account and lets parseBytes
		// start from a known state.
		userName = token = nickname = statusText = deviceId = null;
		customServer = customServerUrl = customUser = customPassword = null;
		serial = signature = expiry = null;
		accountType = quota = used = extraBytes = level = maxNotes = maxAttachment = syncInterval = 0;
		subscriptionPlan = subscriptionEnd = subscriptionStart = subscriptionStatus = 0;
		syncMode = syncRevision = syncServerTime = maxCount = 0;
		premiumServer = loggedOut = flagged = expired = serverMode = dirty = false;
		vipExpiry = checkedAt = lastSyncTime = lastPullTime = lastPushTime = lastFileSyncTime = 0;
		pendingVersion = newNoteCount = newNoteTotal = 0;
		notesModified = trashModified = lastModified = symbolsTime = shortcutsTime = 0;
		// The final collections are emptied in place because they cannot be replaced.
		pendingDeletes.clear();
		pendingUploads.clear();
		pendingDownloads.clear();
		syncedItems.clear();
		entries.clear();
		timestamps.clear();
		calendarTimes.clear();
	}

	@Override
	protected final void parseBytes(Context context, byte[] data) throws IOException {
		// Resetting first keeps old set and map contents from mixing with the entries read below.
		reset(context);
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		byte[] buf = new byte[8];
		// The first byte must be the 0 that toBytes writes; any other value, or -1 at the end of
		// the stream, rejects the data.
		if (in.read() != 0)
			throw new IOException();
		userName = FileUtils.readString(in, buf);
		token = FileUtils.readString(in, buf);
		nickname = FileUtils.readString(in, buf);
		accountType = FileUtils.readInt(in, buf);
		// Booleans are one byte each, and only the value 1 reads as true.
		premiumServer = in.read() == 1;
		loggedOut = in.read() == 1;
		vipExpiry = FileUtils.readLong(in, buf);
		quota = FileUtils.readInt(in, buf);
		used = FileUtils.readInt(in, buf);
		extraBytes = FileUtils.readInt(in, buf);
		level = FileUtils.readInt(in, buf);
		maxNotes = FileUtils.readInt(in, buf);
		maxAttachment = FileUtils.readInt(in, buf);
		statusText = FileUtils.readString(in, buf);
		flagged = in.read() == 1;
		customServer = FileUtils.readString(in, buf);
		customServerUrl = FileUtils.readString(in, buf);
		customUser = FileUtils.readString(in, buf);
		customPassword = FileUtils.readString(in, buf);
		syncInterval = FileUtils.readInt(in, buf);
		deviceId = FileUtils.readString(in, buf);
		subscriptionPlan = FileUtils.readInt(in, buf);
		subscriptionEnd = FileUtils.readInt(in, buf);
		subscriptionStart = FileUtils.readInt(in, buf);
		subscriptionStatus = FileUtils.readInt(in, buf);
		serial = FileUtils.readString(in, buf);
		signature = FileUtils.readString(in, buf);
		expiry = FileUtils.readString(in, buf);
		checkedAt = FileUtils.readLong(in, buf);
		expired = in.read() == 1;
		lastSyncTime = FileUtils.readLong(in, buf);
		lastPullTime = FileUtils.readLong(in, buf);
		lastPushTime = FileUtils.readLong(in, buf);
		lastFileSyncTime = FileUtils.readLong(in, buf);
		readSet(in, buf, pendingDeletes);
		readSet(in, buf, pendingUploads);
		readSet(in, buf, pendingDownloads);
		readSet(in, buf, syncedItems);
		// A count of zero or less reads no entries.
		for (int n = FileUtils.readInt(in, buf); n > 0; n--) {
			String key = FileUtils.readString(in, buf);
			SyncEntry entry = new SyncEntry(null);
			for (int v = FileUtils.readInt(in, buf); v > 0; v--) {
				SyncVersion version = new SyncVersion();
				// These six longs must stay in the same order as in toBytes.
				version.created = FileUtils.readLong(in, buf);
				version.contentVersion = FileUtils.readLong(in, buf);
				version.metaVersion = FileUtils.readLong(in, buf);
				version.modifiedAt = FileUtils.readLong(in, buf);
				version.saveTime = FileUtils.readLong(in, buf);
				version.editTime = FileUtils.readLong(in, buf);
				entry.add(version);
			}
			entries.put(key, entry);
		}
		readTimes(in, buf, timestamps);
		readTimes(in, buf, calendarTimes);
		// The scalar fields after the maps follow the same order as the tail of toBytes.
		pendingVersion = FileUtils.readLong(in, buf);
		serverMode = in.read() == 1;
		syncMode = FileUtils.readInt(in, buf);
		syncRevision = FileUtils.readInt(in, buf);
		syncServerTime = FileUtils.readInt(in, buf);
		maxCount = FileUtils.readInt(in, buf);
		newNoteCount = FileUtils.readLong(in, buf);
		newNoteTotal = FileUtils.readLong(in, buf);
		notesModified = FileUtils.readLong(in, buf);
		trashModified = FileUtils.readLong(in, buf);
		lastModified = FileUtils.readLong(in, buf);
		symbolsTime = FileUtils.readLong(in, buf);
		shortcutsTime = FileUtils.readLong(in, buf);
	}

	/**
	 * Reads a count and then that many strings; duplicate strings collapse into one set element.
	 */
	private static void readSet(InputStream in, byte[] buf, HashSet<String> set) throws IOException {
		for (int n = FileUtils.readInt(in, buf); n > 0; n--)
			set.add(FileUtils.readString(in, buf));
	}

	/**
	 * Each item is a key string followed by one long, which is wrapped in a TimestampUtil.
	 */
	private static void readTimes(InputStream in, byte[] buf, HashMap<String, TimestampUtil> times) throws IOException {
		for (int n = FileUtils.readInt(in, buf); n > 0; n--) {
			String key = FileUtils.readString(in, buf);
			times.put(key, new TimestampUtil(FileUtils.readLong(in, buf)));
		}
	}

	@Override
	protected final byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[8];
		// The leading zero byte that parseBytes requires.
		out.write(0);
		// If an exception occurs, the encoding stops and the bytes written up to that point are
		// returned.
		try {
			FileUtils.writeString(out, userName, buf);
			FileUtils.writeString(out, token, buf);
			FileUtils.writeString(out, nickname, buf);
			FileUtils.writeInt(out, accountType, buf);
			out.write(premiumServer ? 1 : 0);
			out.write(loggedOut ? 1 : 0);
			FileUtils.writeLong(out, vipExpiry, buf);
			FileUtils.writeInt(out, quota, buf);
			FileUtils.writeInt(out, used, buf);
			FileUtils.writeInt(out, extraBytes, buf);
			FileUtils.writeInt(out, level, buf);
			FileUtils.writeInt(out, maxNotes, buf);
			FileUtils.writeInt(out, maxAttachment, buf);
			FileUtils.writeString(out, statusText, buf);
			out.write(flagged ? 1 : 0);
			FileUtils.writeString(out, customServer, buf);
			FileUtils.writeString(out, customServerUrl, buf);
			FileUtils.writeString(out, customUser, buf);
			FileUtils.writeString(out, customPassword, buf);
			FileUtils.writeInt(out, syncInterval, buf);
			FileUtils.writeString(out, deviceId, buf);
			FileUtils.writeInt(out, subscriptionPlan, buf);
			FileUtils.writeInt(out, subscriptionEnd, buf);
			FileUtils.writeInt(out, subscriptionStart, buf);
			FileUtils.writeInt(out, subscriptionStatus, buf);
			FileUtils.writeString(out, serial, buf);
			FileUtils.writeString(out, signature, buf);
			FileUtils.writeString(out, expiry, buf);
			FileUtils.writeLong(out, checkedAt, buf);
			out.write(expired ? 1 : 0);
			FileUtils.writeLong(out, lastSyncTime, buf);
			FileUtils.writeLong(out, lastPullTime, buf);
			FileUtils.writeLong(out, lastPushTime, buf);
			FileUtils.writeLong(out, lastFileSyncTime, buf);
			writeSet(out, buf, pendingDeletes);
			writeSet(out, buf, pendingUploads);
			writeSet(out, buf, pendingDownloads);
			writeSet(out, buf, syncedItems);
			// The count comes first so parseBytes knows how many keys to read; HashMap iteration
			// order may change between writes, and parseBytes does not depend on it.
			FileUtils.writeInt(out, entries.size(), buf);
			for (Map.Entry<String, SyncEntry> e : entries.entrySet()) {
				FileUtils.writeString(out, e.getKey(), buf);
				FileUtils.writeInt(out, e.getValue().versions.size(), buf);
				for (SyncVersion version : e.getValue().versions) {
					FileUtils.writeLong(out, version.created, buf);
					FileUtils.writeLong(out, version.contentVersion, buf);
					FileUtils.writeLong(out, version.metaVersion, buf);
					FileUtils.writeLong(out, version.modifiedAt, buf);
					FileUtils.writeLong(out, version.saveTime, buf);
					FileUtils.writeLong(out, version.editTime, buf);
				}
			}
			writeTimes(out, buf, timestamps);
			writeTimes(out, buf, calendarTimes);
			FileUtils.writeLong(out, pendingVersion, buf);
			out.write(serverMode ? 1 : 0);
			FileUtils.writeInt(out, syncMode, buf);
			FileUtils.writeInt(out, syncRevision, buf);
			FileUtils.writeInt(out, syncServerTime, buf);
			FileUtils.writeInt(out, maxCount, buf);
			FileUtils.writeLong(out, newNoteCount, buf);
			FileUtils.writeLong(out, newNoteTotal, buf);
			FileUtils.writeLong(out, notesModified, buf);
			FileUtils.writeLong(out, trashModified, buf);
			FileUtils.writeLong(out, lastModified, buf);
			FileUtils.writeLong(out, symbolsTime, buf);
			FileUtils.writeLong(out, shortcutsTime, buf);
		} catch (Exception e) {
		}
		return out.toByteArray();
	}

	/**
	 * Writes the count first, then each string, which is the layout readSet reads.
	 */
	private static void writeSet(OutputStream out, byte[] buf, HashSet<String> set) throws IOException {
		FileUtils.writeInt(out, set.size(), buf);
		for (String s : set)
			FileUtils.writeString(out, s, buf);
	}

	/**
	 * Writes the count, then each key with its timestamp as one long, the layout readTimes reads.
	 */
	private static void writeTimes(OutputStream out, byte[] buf, HashMap<String, TimestampUtil> times) throws IOException {
		FileUtils.writeInt(out, times.size(), buf);
		for (Map.Entry<String, TimestampUtil> e : times.entrySet()) {
			FileUtils.writeString(out, e.getKey(), buf);
			FileUtils.writeLong(out, TimestampUtil.toLong(e.getValue()), buf);
		}
	}
}
