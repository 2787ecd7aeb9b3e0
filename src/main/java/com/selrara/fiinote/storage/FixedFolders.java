/*
 * Keeps an ordered, duplicate-free set of pinned folder names, stored in fixfolder.dat in the
 * fiinote directory. Static helpers reach the instance owned by the calling activity, and each
 * toggle rewrites the file. The stored form is a version byte 0, a folder count and one string per
 * folder.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Context;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;

public final class FixedFolders extends BaseState {
	/**
	 * Insertion order is kept, so the saved file and anything built from this set keep the order
	 * in which folders were pinned.
	 */
	public LinkedHashSet<String> folders = new LinkedHashSet<String>();
	private final Context context;
	
	public FixedFolders(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the live set held by FiiNote, BrowserActivity, HomeActivity or the CalendarActivity
	 * loader, so changes reach that instance; any other activity gets null.
	 */
	public static LinkedHashSet<String> getFolders(Activity activity) {
		LinkedHashSet<String> out = null; 
		
		if (activity instanceof FiiNote) {
			out = ((FiiNote) activity).fixedFolders.folders;
		} else if (activity instanceof BrowserActivity) {
			out = ((BrowserActivity) activity).fixedFolders.folders;
		} else if (activity instanceof CalendarActivity) {
			out = ((CalendarActivity) activity).loader.folders;
		} else if (activity instanceof HomeActivity) {
			out = ((HomeActivity) activity).fixedFolders.folders;
		}
		
		return out;
	}
	
	/**
	 * Any other activity type is ignored.
	 */
	public static void toggleFolder(Activity activity, String folder) {
		if (activity instanceof FiiNote) {
			((FiiNote) activity).fixedFolders.toggleFolderInternal(folder);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity) activity).fixedFolders.toggleFolderInternal(folder);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity) activity).loader.toggleFolderInternal(folder);
		} else if (activity instanceof HomeActivity) {
			((HomeActivity) activity).fixedFolders.toggleFolderInternal(folder);
		}
	}
	
	/**
	 * Each call saves the whole set, including a toggle that undoes the previous one.
	 */
	private void toggleFolderInternal(String folder) {
		if (folders.contains(folder))
			folders.remove(folder);
		else
			folders.add(folder);
		
		save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "fixfolder.dat", "readfixfolder");
	}

	@Override
	protected void parseBytes(Context context, byte[] body) throws IOException {
		String newName;
		folders.clear();
		byte[] buf = new byte[8];
		
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		// An empty body reads -1 and is rejected, as is any version other than 0.
		if (in.read() != 0)
			throw new IOException();
		
		int count = FileUtils.readInt(in, buf);
		if (count == 0)
			return;
			
		for (int i = 0; i < count; i++) {
			newName = FileUtils.readString(in, buf);
			folders.add(newName);
		}
	}

	public boolean load(Context context) {
		// A missing or unreadable file empties the set and returns false.
		if (!load(context, new File(StoragePaths.getFiinoteDir() + "fixfolder.dat"))) {
			reset(context);
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void reset(Context context) {
		folders.clear();
	}

	@Override
	protected byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		out.write(0); // version
		byte[] buf = new byte[8];
		
		try {
			// A write failure is swallowed, and the bytes written so far are returned.
			FileUtils.writeInt(out, folders.size(), buf);			

			for (String folder: folders) {
				FileUtils.writeString(out, folder, buf);
			}
		} catch (Exception ex) {
		}

		return out.toByteArray();
	}
}
