/*
 * Keeps lock entries as a string map keyed by a folder prefix plus a path, and saves the whole map
 * to lk.dat in the app directory through BaseState. A key can cover one file (prefix plus path),
 * one folder (prefix, "$$$$" and folder name), a whole prefix (prefix plus "##all") or the
 * calendar ("##calendar/"), and lookups try the widest key first. Static helpers pick the store
 * and lock controller of a FiiNote, BrowserActivity, CalendarActivity or HomeActivity, and give
 * null, false or no action for any other activity.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Context;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.LockScreenController;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class LockStore extends BaseState {

	private final Context context;
	public LockStore(Context context) {
		this.context = context;
	}

	/**
	 * Returns the activity's lock controller field; for CalendarActivity it is menuController. Any
	 * other activity type gives null.
	 */
	public static LockScreenController getPanel(Activity a)
	{
		LockScreenController lockController = null;
		if(a instanceof FiiNote)
			lockController = ((FiiNote)a).lockController;
		else if(a instanceof BrowserActivity)
			lockController = ((BrowserActivity)a).lockScreen;
		else if(a instanceof CalendarActivity)
			lockController = ((CalendarActivity)a).menuController;
		else if(a instanceof HomeActivity)
			lockController = ((HomeActivity)a).lockController;
		return lockController;
	}
	/**
	 * Null when the activity has no store or when no key covers the path.
	 */
	public static String lookupValue(Activity a, String prefix, String relPath)
	{
		if(a instanceof FiiNote)
			return ((FiiNote)a).lockStore.lookup(prefix, relPath);
		else if(a instanceof BrowserActivity)
			return ((BrowserActivity)a).lockStore.lookup(prefix, relPath);
		else if(a instanceof CalendarActivity)
			return ((CalendarActivity)a).dataRefresher.lookup(prefix, relPath);
		else if(a instanceof HomeActivity)
			return ((HomeActivity)a).lockStore.lookup(prefix, relPath);
		return null;
	}
	/**
	 * Adds a file-level entry only when no key at any level covers the path yet, so an existing
	 * prefix-wide or folder entry blocks it.
	 */
	public static void putValue(Activity a, String prefix, String relPath, String newValue)
	{
		if(a instanceof FiiNote)
			((FiiNote)a).lockStore.putIfAbsent(prefix, relPath, newValue);
		if(a instanceof BrowserActivity)
			((BrowserActivity)a).lockStore.putIfAbsent(prefix, relPath, newValue);
		if(a instanceof CalendarActivity)
			((CalendarActivity)a).dataRefresher.putIfAbsent(prefix, relPath, newValue);
		if(a instanceof HomeActivity)
			((HomeActivity)a).lockStore.putIfAbsent(prefix, relPath, newValue);
	}
	/**
	 * Returns true only when a user key covers the path and the activity's controller was started
	 * with startWithDevice; no key, a reserved value or another activity type gives false.
	 */
	public static boolean tryUnlock(Activity a, String relPath)
	{
		String prefix;
		// The calendar becomes its own prefix with an empty relative path, matching the single key
		// that lookup reads for it; other paths are split by NoteStorage into a folder prefix and
		// an inner path.
		if("##calendar/".equals(relPath))
		{
			prefix = "##calendar/";
			relPath = "";
		}
		else
		{
			NoteFolder s = NoteStorage.storeForPath(relPath);
			prefix = s.getPrefix();
			relPath = NoteStorage.stripFolder(relPath);
		}
		
		if(a instanceof FiiNote)
			{
			if(((FiiNote)a).lockStore.isUserKey(prefix, relPath))
			{
				((FiiNote)a).lockController.startWithDevice(prefix, relPath);
				return true;
			}
			}
		else if(a instanceof BrowserActivity)
			{
			if(((BrowserActivity)a).lockStore.isUserKey(prefix, relPath))
			{
				((BrowserActivity)a).lockScreen.startWithDevice(prefix, relPath);
				return true;
			}
			}
		else if(a instanceof CalendarActivity)
			{
			if(((CalendarActivity)a).dataRefresher.isUserKey(prefix, relPath))
			{
				((CalendarActivity)a).menuController.startWithDevice(prefix, relPath);
				return true;
			}
			}
		else if(a instanceof HomeActivity)
		{
			if(((HomeActivity)a).lockStore.isUserKey(prefix, relPath))
			{
				((HomeActivity)a).lockController.startWithDevice(prefix, relPath);
				return true;
			}
		}
		
		return false;
	}
	/**
	 * True when the folder at path has no user key.
	 */
	public static boolean isUnlocked(Activity a, String path)
	{
		// An activity without a store counts as unlocked, as does a path whose value is one of the
		// reserved values.
		LockStore store = getStore(a);
		return store == null || !store.isUserKey(NoteStorage.storeForPath(path).getPrefix(), NoteStorage.stripFolder(path));
	}
	public static LockStore getStore(Activity act)
	{
		LockStore store = null;
		if(act instanceof FiiNote)
			store = ((FiiNote)act).lockStore;
		else if(act instanceof CalendarActivity)
			store = ((CalendarActivity)act).dataRefresher;
		else if(act instanceof BrowserActivity)
			store = ((BrowserActivity)act).lockStore;
		else if(act instanceof HomeActivity)
			store = ((HomeActivity)act).lockStore;
		return store;
	}
	/**
	 * Follows the same search order as lookup but returns the matching key, so callers change the
	 * entry that actually governs a path. Example: if both prefix+"##all" and prefix+relPath
	 * exist, the "##all" key is returned.
	 */
	private String resolveKey(String prefix, String relPath) {
		String resolvedKey = null;
		if("##calendar/".equals(prefix))
		{
			if(entries.get(prefix) != null)
			{
				resolvedKey = prefix;
			}
		}
		else
		{
			String allKey = prefix+"##all";
			if(entries.get(allKey) != null)
				resolvedKey = allKey;
			else if(relPath.startsWith("$$$$"))
			{
				String fullKey = prefix +relPath;
				if(entries.get(fullKey) != null)
					resolvedKey = fullKey;
			}
			else
			{
				String folderName = NoteStorage.extractFolderName(relPath);
				if(folderName != null)
				{
					String folderKey = prefix+"$$$$"+folderName;
					if(entries.get(folderKey) !=null)
						resolvedKey = folderKey;
				}
					
				if(resolvedKey == null)
				{
					String fileKey = prefix +relPath;
					if(entries.get(fileKey) !=null)
						resolvedKey = fileKey;
				}
			}
		}
		return resolvedKey;
	}
	/**
	 * Removes whichever key governs the path, which may be a folder or prefix-wide key, so one
	 * call can unlock every path under it.
	 */
	public static void putValueIfAbsent(Activity a, String prefix, String relPath)
	{
		if(a instanceof FiiNote)
			((FiiNote)a).lockStore.removeKey(prefix, relPath);
		if(a instanceof BrowserActivity)
			((BrowserActivity)a).lockStore.removeKey(prefix, relPath);
		if(a instanceof CalendarActivity)
			((CalendarActivity)a).dataRefresher.removeKey(prefix, relPath);
		if(a instanceof HomeActivity)
			((HomeActivity)a).lockStore.removeKey(prefix, relPath);
	}
	private void putIfAbsent(String prefix, String relPath, String newValue) {
		String resolvedKey = resolveKey(prefix, relPath);
		if(resolvedKey == null)
			updateEntry(prefix+relPath, newValue);
	}
	private void removeKey(String prefix, String relPath) {
		String resolvedKey = resolveKey(prefix, relPath);
		if(resolvedKey != null)
			updateEntry(resolvedKey, null);
	}
	private boolean isUserKey(String prefix, String relPath) {
		String value = lookup(prefix, relPath);
		// If a reserved value is null, equals(null) is false, so any non-null value then counts as
		// a user key.
		return value!=null&&!value.equals(reservedKeyA)&&!value.equals(reservedKeyB);
	}
	/**
	 * Returns the previous value; removing a missing key or putting an equal value returns before
	 * saving, so the file is written only when the map really changes.
	 */
	private String updateEntry(String key, String newValue)
	{
		String oldValue = entries.get(key);
		if(newValue == null)
		{
			if(oldValue==null)
				return oldValue;
			entries.remove(key);
		}
		else
		{
			if(newValue.equals(oldValue))
				return oldValue;
			entries.put(key, newValue);
		}
		
		String basePath = StoragePaths.getFiinoteDir();
		save(basePath, basePath+"lk.dat", "readlk");
		return oldValue;
	}
	private HashMap<String, String> entries = new HashMap();
	/**
	 * Values that isUserKey does not count as user keys.
	 */
	public static String reservedKeyA;
	public static String reservedKeyB;
	public final String lookup(String prefix, String relPath)
	{
		String value;
		if("##calendar/".equals(prefix))
			value = entries.get(prefix);
		else
		{
			// Without an "##all" entry, a "$$$$" relative path names a folder key directly;
			// otherwise the folder key from extractFolderName wins over the file key, which is
			// tried last.
			value = entries.get(prefix+"##all");
			if(value == null)
			{
				if(relPath.startsWith("$$$$"))
					value = entries.get(prefix+relPath);
				else
				{
					String folderName = NoteStorage.extractFolderName(relPath);
					if(folderName != null)
					{
						value = entries.get(prefix+"$$$$"+folderName);
						if(value != null)
							return value;
					}
					
					value = entries.get(prefix+relPath);
				}
			}
		}
		return value;
	}
	@Override
	protected final void parseBytes(Context context, byte[] _data) throws IOException {
		entries.clear();
		byte[] buff = new byte[8];
		ByteArrayInputStream st = new ByteArrayInputStream(_data);
		
		// leading format byte must be 0
		if(st.read()!=0)
			throw new IOException();
		int num = FileUtils.readInt(st,buff);
		if(num == 0)
			return;
		for(; num > 0; num--)
		{
			String key = FileUtils.readString(st);
			String value = FileUtils.readString(st);
			entries.put(key, value);
		}
	}
	
	public final boolean load(Context context)
	{
		// A failed load clears the map and returns false, so the store still works as empty.
		if(load(context, new File(StoragePaths.getFiinoteDir()+"lk.dat")))
			return true;
		reset(context);
		return false;
	}

	@Override
	protected final void reset(Context context) {
		entries.clear();
	}
	
	@Override
	protected final byte[] toBytes()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		
		// Writes the layout parseBytes reads; pairs come out in HashMap order, which parsing does
		// not depend on.
		bos.write(0);
		byte[] buff = new byte[8];
		
		try {
			FileUtils.writeInt(bos, entries.size(), buff);
			for(java.util.Map.Entry<String, String> entry : entries.entrySet())
			{
				FileUtils.writeString(bos, entry.getKey());
				FileUtils.writeString(bos, entry.getValue());
			}
		} catch (Exception e) {
		}
		return bos.toByteArray();
	}
}
