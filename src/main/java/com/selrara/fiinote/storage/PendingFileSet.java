/*
 * Keeps a set of file path strings saved to a ".ep" file named by dirName and fileName under the
 * fiinote directory. Each change that alters the set is written out at once, and every access
 * holds the dataCache lock. The stored form is an entry count followed by one string per entry,
 * with no version byte.
 */
package com.selrara.fiinote.storage;

import android.content.Context;

import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public final class PendingFileSet extends BaseState {
	/**
	 * Not final because replaceAll swaps in the caller's set.
	 */
	private HashSet<String> entries = new HashSet<String>();
	private final String dirName, fileName;
	
	public PendingFileSet(String dirName, String fileName) {
		this.dirName = dirName;
		this.fileName = fileName;
	}
	
	private boolean save() {
		return save(StoragePaths.getFiinoteDir() + dirName, StoragePaths.getFiinoteDir() + dirName + fileName + ".ep", fileName);
	}
	
	// 이미 존재하는 파일은 목록에서 뺀다.
	public void removeMissingFiles() {
		// Drops every entry whose path exists on disk, and saves only if at least one was dropped.
		// Example: entries {"/a","/b"} with only /a present leaves {"/b"}.
		boolean modified = false;
		
		synchronized (dataCache) {
			for (Iterator<String> it = entries.iterator(); it.hasNext();) {
				String value = it.next();
				if (new File(value).exists()) {
					modified = true;
					it.remove();
				}
			}
			
			if (modified)
				save();
		}
	}
	
	@Override
	protected void parseBytes(Context ctx, byte[] body) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		byte[] tmp = new byte[8];

		synchronized (dataCache) {
			entries.clear();
			
			int entryCount = FileUtils.readInt(in, tmp);
			for (int i = 0; i < entryCount; i++) {
				entries.add(FileUtils.readString(in, tmp));
			}
			
			// Pruning runs while the lock is held. Java monitors are reentrant, so the nested
			// synchronized block in removeMissingFiles does not block, and it may save during
			// loading.
			removeMissingFiles();
		}
	}
	
	public void replaceAll(HashSet<String> entries_new) {
		synchronized (dataCache) {
			// The new set is applied only when its contents differ. The caller's set is kept as is,
			// not copied, so later changes to it show up here.
			if (!entries.equals(entries_new)) {
				entries = entries_new;
				save();
			}
		}
	}
	
	public boolean load(Context ctx) {
		return load(ctx, new File(StoragePaths.getFiinoteDir() + dirName + fileName + ".ep"));
	}
	
	public boolean add(String value) {
		synchronized (dataCache) {
			// Returns true and saves only when the value is new, so adding the same value twice
			// saves once.
			if (entries.add(value)) {
				save();
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected void reset(Context ctx) {
		synchronized (dataCache) {
			entries.clear();
		}
	}

	public boolean isEmpty() {
		synchronized (dataCache) {
			return entries.isEmpty();
		}
	}
	
	public boolean remove(String value) {
		synchronized (dataCache) {
			if (entries.remove(value)) {
				save();
				return true;
			}
		}
		
		return false;
	}
	
	public boolean contains(String value) {
		synchronized (dataCache) {
			return entries.contains(value);
		}
	}
	
	@Override
	protected byte[] toBytes() {
		byte[] body = null;
		byte[] tmp = new byte[8];
		
		synchronized (dataCache) {
			// An empty set yields null rather than a body holding a zero count.
			if (entries.size() == 0) {
				body = null;
			} else {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					FileUtils.writeInt(out, entries.size(), tmp);
					
					for (String entry: entries) {
						FileUtils.writeString(out, entry, tmp);
					}
					
					body = out.toByteArray();
				} catch (Exception ex) {}
			}
		}
		
		return body;
	}
}
