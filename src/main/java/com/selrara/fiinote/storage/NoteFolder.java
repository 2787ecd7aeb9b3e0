package com.selrara.fiinote.storage;

import android.content.Context;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.notes.NoteList;
import com.selrara.fiinote.notes.NoteRecord;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One root store (notes, archive or trash). It holds the entries of its notes by file name and in
 * date order, its folders with their colour, template and sort mode, and keeps them in the index
 * file fiinote/<dirName>index.dat. Callers hold NoteStorage.lock while they change it.
 */
public final class NoteFolder {
	public final String dirName;
	private final String prefix;
	public final HashMap<String, NoteEntry> entries = new HashMap<String, NoteEntry>();
	public final NoteList index = new NoteList();
	public final HashMap<String, NoteRecord> folders = new HashMap<String, NoteRecord>();
	private final HashMap<String, Integer> colors = new HashMap<String, Integer>();
	private final HashMap<String, String> templates = new HashMap<String, String>();
	private final HashMap<String, Integer> sortModes = new HashMap<String, Integer>();
	/** Full paths of the folders, sorted; rebuilt by refresh. */
	public final ArrayList<String> cachedPaths = new ArrayList<String>();
	/** Note names per folder path, in date order; dropped whenever the entries change. */
	public final HashMap<String, String[]> pathCache = new HashMap<String, String[]>();
	public boolean pending;
	private boolean ready;

	public NoteFolder(String prefix, String dirName) {
		this.prefix = prefix;
		this.dirName = dirName;
	}

	public final String getPrefix() {
		return prefix;
	}

	public final String getPath() {
		return getPrefix();
	}

	public final boolean isReady() {
		return ready;
	}

	// ---- index file ----

	/**
	 * A missing index gives an empty store. Entries of notes that were saved once and whose file
	 * is gone are dropped, which sets NoteStorage.storesDirty.
	 */
	public final boolean load(Context context) {
		entries.clear();
		index.clear();
		folders.clear();
		colors.clear();
		templates.clear();
		sortModes.clear();
		File file = new File(StoragePaths.getFiinoteDir() + dirName + "index.dat");
		if (file.exists()) {
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					byte[] buf = new byte[8];
					if (in.read() != 0)
						throw new IOException();
					for (int n = FileUtils.readInt(in, buf); n > 0; n--) {
						NoteEntry e = NoteEntry.read(in, buf);
						if (e.isMissing()) {
							NoteStorage.storesDirty = true;
							continue;
						}
						entries.put(e.fileName, e);
						index.add(e, true);
					}
					for (int n = FileUtils.readInt(in, buf); n > 0; n--) {
						String path = FileUtils.readString(in, buf);
						folders.put(path, new NoteRecord(path, 0));
						int color = FileUtils.readInt(in, buf);
						if (color != 0)
							colors.put(path, color);
						String template = FileUtils.readString(in, buf);
						if (template != null)
							templates.put(path, template);
						int sortMode = FileUtils.readInt(in, buf);
						if (sortMode != 0)
							sortModes.put(path, sortMode);
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return false;
			}
		}
		refresh();
		ready = true;
		return true;
	}

	/**
	 * Writes the index to a temp file that then replaces index.dat. The entries go in date order.
	 */
	public final boolean save(Context context) {
		File dir = new File(StoragePaths.getFiinoteDir() + dirName);
		dir.mkdirs();
		File temp = new File(dir, "index.tmp");
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
			try {
				byte[] buf = new byte[8];
				out.write(0);
				int count = 0;
				for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next)
					count++;
				FileUtils.writeInt(out, count, buf);
				for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next)
					writeEntry(out, e, buf);
				FileUtils.writeInt(out, folders.size(), buf);
				for (String path : folders.keySet()) {
					FileUtils.writeString(out, path, buf);
					Integer color = colors.get(path);
					FileUtils.writeInt(out, color == null ? 0 : color, buf);
					FileUtils.writeString(out, templates.get(path), buf);
					Integer sortMode = sortModes.get(path);
					FileUtils.writeInt(out, sortMode == null ? 0 : sortMode, buf);
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			temp.delete();
			return false;
		}
		if (!temp.renameTo(new File(dir, "index.dat"))) {
			temp.delete();
			return false;
		}
		pending = true;
		return true;
	}

	/**
	 * The layout NoteEntry.read reads, version 1.
	 */
	private static void writeEntry(OutputStream out, NoteEntry e, byte[] buf) throws IOException {
		out.write(1);
		FileUtils.writeString(out, e.fileName);
		e.tags.writeTo(out, buf);
		out.write((e.hasPicture ? 1 : 0) | (e.hasReminder ? 2 : 0) | (e.hasStyle ? 4 : 0) | (e.hasLock ? 8 : 0)
				| (e.hasAttachment ? 16 : 0) | (e.priority & 7) << 5);
		FileUtils.writeLong(out, e.date, buf);
		FileUtils.writeLong(out, e.accessTime, buf);
		FileUtils.writeInt(out, e.index, buf);
		FileUtils.writeString(out, e.label, buf);
		FileUtils.writeString(out, e.folder, buf);
		out.write((e.enabled ? 1 : 0) | (e.locked ? 2 : 0) | (e.pinned ? 4 : 0) | (e.archived ? 8 : 0)
				| (e.layout & 7) << 4 | (e.hidden ? 128 : 0));
		FileUtils.writeLong(out, e.modifiedTime, buf);
		FileUtils.writeLong(out, e.syncTime, buf);
		FileUtils.writeLong(out, e.created, buf);
	}

	/**
	 * Rebuilds the folder list and drops the cached note lists.
	 */
	public final void refresh() {
		pathCache.clear();
		cachedPaths.clear();
		String[] paths = folders.keySet().toArray(new String[0]);
		Arrays.sort(paths);
		for (String path : paths)
			cachedPaths.add(prefix + path);
	}

	// ---- entries ----

	public final NoteEntry findEntry(String name) {
		return name == null ? null : entries.get(name);
	}

	public final NoteEntry find(String name) {
		return findEntry(name);
	}

	public final NoteEntry getNote(String name) {
		return findEntry(name);
	}

	public final NoteEntry getEntry(String name) {
		return findEntry(name);
	}

	private boolean isIndexed(NoteEntry entry) {
		for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next)
			if (e == entry)
				return true;
		return false;
	}

	/**
	 * Puts the entry in the store and in date order. True when it was not in the order yet. The
	 * entry is also put into changes, the map a sync export collects, when one is given.
	 */
	public final boolean add(HashMap changes, NoteEntry entry) {
		NoteEntry old = entries.put(entry.fileName, entry);
		if (old != null && old != entry && isIndexed(old))
			index.remove(old);
		boolean added = !isIndexed(entry);
		if (added)
			index.add(entry, true);
		if (changes != null)
			changes.put(entry.fileName, entry);
		pathCache.clear();
		return added;
	}

	/**
	 * Drops the cached note lists after an entry's folder or tags changed.
	 */
	public final void refreshEntry(NoteEntry entry) {
		if (entries.get(entry.fileName) == entry)
			pathCache.clear();
	}

	public final void addEntry(NoteEntry entry) {
		entries.put(entry.fileName, entry);
		pathCache.clear();
	}

	/**
	 * Sorts an entry whose date changed into its place again. True when its place changed.
	 */
	public final boolean replaceEntry(HashMap changes, NoteEntry entry) {
		NoteEntry prev = null, next = null;
		if (isIndexed(entry)) {
			prev = (NoteEntry) entry.prev;
			next = (NoteEntry) entry.next;
			index.remove(entry);
		}
		entries.put(entry.fileName, entry);
		index.add(entry, true);
		if (changes != null)
			changes.put(entry.fileName, entry);
		pathCache.clear();
		return prev != entry.prev || next != entry.next;
	}

	/**
	 * Places entry right after (or before) anchor in the order; it takes the anchor's date so the
	 * order stays by date.
	 */
	public final void replaceEntry(NoteEntry entry, NoteEntry anchor, boolean after) {
		if (isIndexed(entry))
			index.remove(entry);
		entry.date = anchor.date;
		if (after)
			index.insertAfter(anchor, entry);
		else if (anchor.prev == null)
			index.addFirst(entry);
		else
			index.insertAfter(anchor.prev, entry);
		pathCache.clear();
	}

	/**
	 * Takes the entry out of the store and saves the index. dropped means the note is gone for
	 * good, so the account's sync entries are pruned at the next NoteStorage.initStorage.
	 */
	public final NoteEntry takeEntry(Context context, String name, boolean dropped) {
		NoteEntry entry = entries.remove(name);
		if (entry != null) {
			if (isIndexed(entry))
				index.remove(entry);
			pathCache.clear();
			if (dropped)
				NoteStorage.storesDirty = true;
			save(context);
		}
		return entry;
	}

	/**
	 * Deletes every note of the store with its history, and all folders.
	 */
	public final void clear(Context context) {
		for (NoteEntry e : entries.values()) {
			FileUtils.delete(new File(NoteDocument.buildDirPath(e.folder, e.fileName)));
			FileUtils.deleteRecursive(new File(StoragePaths.getTempDir() + "histories/" + e.fileName));
		}
		entries.clear();
		index.clear();
		folders.clear();
		colors.clear();
		templates.clear();
		sortModes.clear();
		refresh();
		save(context);
	}

	/**
	 * Moves every note of the store back under "##notes/", each keeping its folder.
	 */
	public final void restoreAll(Context context) {
		NoteStorage.moveNotesTo(context, listPaths("##all"), this, "##notes/");
	}

	/**
	 * The entry of that name, now made from template (its pages are taken from the template when
	 * the note is loaded with no file of its own), or null when the store has no such entry.
	 */
	public final NoteEntry findNote(Context context, String name, String template) {
		NoteEntry entry = findEntry(name);
		if (entry == null)
			return null;
		entry.excerpt = template;
		return entry;
	}

	/**
	 * Creates a note entry (no file yet) in a folder; "##all", tags and groups give "##unfiled".
	 */
	public final NoteEntry createNote(Context context, String path, String template, int layout) {
		if (path == null || !path.startsWith("##") || "##all".equals(path))
			path = "##unfiled";
		NoteEntry entry = new NoteEntry(prefix + path, NoteEntry.randomKey(), template);
		entry.layout = layout;
		entry.index = nextIndex(entry.date);
		add(null, entry);
		save(context);
		return entry;
	}

	/**
	 * One past the highest index among the notes of that day, 0 for the first.
	 */
	private int nextIndex(long date) {
		int day = dayOf(date);
		int next = 0;
		for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next)
			if (e.index >= next && dayOf(e.date) == day)
				next = e.index + 1;
		return next;
	}

	private static int dayOf(long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The notes of one day (month from 0), in order.
	 */
	public final NoteEntry[] find(int year, int month, int day) {
		ArrayList<NoteEntry> list = new ArrayList<NoteEntry>();
		Calendar c = Calendar.getInstance();
		for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next) {
			c.setTimeInMillis(e.date);
			if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) == day)
				list.add(e);
		}
		return list.toArray(new NoteEntry[0]);
	}

	/**
	 * Moves a note to another day (month from 0), keeping its time of day; it becomes the last
	 * note of that day.
	 */
	public final NoteEntry findAt(String name, int year, int month, int day) {
		NoteEntry entry = entries.get(name);
		if (entry == null)
			return null;
		if (isIndexed(entry))
			index.remove(entry);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(entry.date);
		c.set(year, month, day);
		entry.date = c.getTimeInMillis();
		entry.index = nextIndex(entry.date);
		index.add(entry, true);
		pathCache.clear();
		return entry;
	}

	/**
	 * False for an entry made for a new note that was never saved.
	 */
	public static boolean isModified(NoteEntry entry) {
		return entry.accessTime != 0 || !entry.isFileMissing();
	}

	// ---- folder paths ----

	/**
	 * A path given with the store prefix loses it; the bare root means "##all".
	 */
	private String subPath(String path) {
		if (path.startsWith(prefix))
			path = path.substring(prefix.length());
		return path.length() == 0 ? "##all" : path;
	}

	/**
	 * Folder "##X" matches its own notes, "$$$$G" every folder "##G/...", "$$a;b" notes with all
	 * these tags, a plain name notes with that tag, and "##all" every note.
	 */
	private static boolean inPath(NoteEntry e, String path) {
		if ("##all".equals(path))
			return true;
		String folder = NoteStorage.stripFolder(e.folder);
		if (path.startsWith("$$$$"))
			return folder.startsWith("##" + path.substring(4) + "/");
		if (path.startsWith("$$")) {
			for (String tag : path.substring(2).split(";")) {
				tag = tag.trim();
				if (tag.length() > 0 && !e.tags.contains(tag))
					return false;
			}
			return true;
		}
		if (path.startsWith("##"))
			return folder.equals(path);
		return e.tags.contains(path);
	}

	/**
	 * File names of the notes in a folder path, in date order.
	 */
	public final String[] listPaths(String path) {
		path = subPath(path);
		String[] names = pathCache.get(path);
		if (names == null) {
			ArrayList<String> list = new ArrayList<String>();
			for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next)
				if (inPath(e, path))
					list.add(e.fileName);
			names = list.toArray(new String[0]);
			pathCache.put(path, names);
		}
		return names;
	}

	/**
	 * The notes of every folder of a group.
	 */
	public final String[] listSpecialPaths(String group) {
		return listPaths("$$$$" + group);
	}

	/**
	 * The folders of a group, sorted.
	 */
	public final String[] listSpecialNames(String group) {
		ArrayList<String> list = new ArrayList<String>();
		for (String path : folders.keySet())
			if (path.startsWith("##" + group + "/"))
				list.add(path);
		String[] names = list.toArray(new String[0]);
		Arrays.sort(names);
		return names;
	}

	/**
	 * The folder paths without their "##", sorted, for completing a typed parent path.
	 */
	public final String[] getFolderNames() {
		ArrayList<String> list = new ArrayList<String>();
		for (String path : folders.keySet())
			if (path.startsWith("##"))
				list.add(path.substring(2));
		String[] names = list.toArray(new String[0]);
		Arrays.sort(names);
		return names;
	}

	/**
	 * Puts the notes dated from from (inclusive) to to (exclusive) into notes by file name.
	 */
	public final void collectNotes(HashMap<String, NoteEntry> notes, long from, long to) {
		for (NoteEntry e = (NoteEntry) index.head; e != null; e = (NoteEntry) e.next)
			if (e.date >= from && e.date < to)
				notes.put(e.fileName, e);
	}

	/** Counting numbers the notes of the path from 1 in their sortOrder, which the page's count shows. */
	public final int getNoteCount(String path) {
		String[] names = listPaths(path);
		for (int i = 0; i < names.length; i++)
			entries.get(names[i]).sortOrder = i + 1;
		return names.length;
	}

	public final int countItems(Context context) {
		return entries.size();
	}

	public final boolean hasFolder(String path) {
		return folders.containsKey(path) || listPaths(path).length > 0;
	}

	/**
	 * The position of a note in a folder path, -1 when it is not there.
	 */
	public final int indexOf(String path, String name) {
		String[] names = listPaths(path);
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return i;
		return -1;
	}

	/**
	 * The next note of the folder path after the named one; wrap goes from the last to the first.
	 */
	public final NoteEntry findNext(String path, String name, boolean wrap) {
		String[] names = listPaths(path);
		int i = indexOf(path, name);
		if (i == -1)
			return null;
		if (i + 1 < names.length)
			return entries.get(names[i + 1]);
		return wrap && names.length > 1 ? entries.get(names[0]) : null;
	}

	public final NoteEntry findPrevious(String path, String name, boolean wrap) {
		String[] names = listPaths(path);
		int i = indexOf(path, name);
		if (i == -1)
			return null;
		if (i > 0)
			return entries.get(names[i - 1]);
		return wrap && names.length > 1 ? entries.get(names[names.length - 1]) : null;
	}

	/**
	 * The latest note of a folder path, null when it has none.
	 */
	public final NoteEntry findByName(String path) {
		String[] names = listPaths(path);
		return names.length == 0 ? null : entries.get(names[names.length - 1]);
	}

	/**
	 * True when every named note is found and locked.
	 */
	public final boolean isAllMarked(String[] names) {
		for (String name : names) {
			NoteEntry e = entries.get(name);
			if (e == null || !e.locked)
				return false;
		}
		return names.length > 0;
	}

	/**
	 * The latest edit or save time among the notes of a folder path, 0 when there is none.
	 */
	public final long getLastModified(String path) {
		long latest = 0;
		for (String name : listPaths(path)) {
			NoteEntry e = entries.get(name);
			if (e != null && e.getLatestTime() > latest)
				latest = e.getLatestTime();
		}
		return latest;
	}

	/**
	 * Bytes that the store's directory takes on disk.
	 */
	public final long getSize() {
		return sizeOf(new File(StoragePaths.getFiinoteDir() + dirName));
	}

	private static long sizeOf(File file) {
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				size += sizeOf(f);
		return size;
	}

	// ---- folders ----

	public final NoteRecord getRecord(String path) {
		return folders.get(path);
	}

	/**
	 * True when the folder was new.
	 */
	public final boolean addRecord(NoteRecord record) {
		if (folders.containsKey(record.name))
			return false;
		folders.put(record.name, record);
		refresh();
		return true;
	}

	public final NoteRecord[] getRecords() {
		return folders.values().toArray(new NoteRecord[0]);
	}

	/**
	 * Makes the folder if it is missing and gives it a colour and template (0 and null keep
	 * what it has). True when anything changed; the index is then saved.
	 */
	public final boolean create(Context context, String path, int color, String template) {
		boolean changed = false;
		if (!folders.containsKey(path)) {
			folders.put(path, new NoteRecord(path, 0));
			changed = true;
		}
		if (color != 0 && !Integer.valueOf(color).equals(colors.get(path))) {
			colors.put(path, color);
			changed = true;
		}
		if (template != null && !template.equals(templates.get(path))) {
			templates.put(path, template);
			changed = true;
		}
		if (changed) {
			refresh();
			save(context);
		}
		return changed;
	}

	/**
	 * A path that is a folder goes; otherwise it names a group and all its folders go. The notes
	 * stay.
	 */
	public final void deleteFolders(Context context, String[] paths) {
		for (String path : paths) {
			if (folders.containsKey(path)) {
				removeFolder(path);
			} else {
				for (String key : folders.keySet().toArray(new String[0]))
					if (key.startsWith("##" + path + "/"))
						removeFolder(key);
			}
		}
		refresh();
		save(context);
	}

	public final void deleteFolder(Context context, String path) {
		deleteFolders(context, new String[] {path});
	}

	private void removeFolder(String path) {
		folders.remove(path);
		colors.remove(path);
		templates.remove(path);
		sortModes.remove(path);
	}

	/**
	 * After notes moved into the folder: the caches go and the folder becomes the last folder.
	 */
	public final void refreshFolder(Context context, String path) {
		refresh();
		NoteStorage.rememberFolder(prefix + path);
	}

	public final int colorFor(String path) {
		Integer color = colors.get(path);
		return color == null ? NoteStorage.colorForFolder(prefix) : color;
	}

	public final void setColor(Context context, String path, int color) {
		if (!folders.containsKey(path))
			folders.put(path, new NoteRecord(path, 0));
		colors.put(path, color);
		refresh();
		save(context);
	}

	/**
	 * The key of the folder's template, null for the default one.
	 */
	public final String getTemplateName(String path) {
		return templates.get(path);
	}

	public final NoteFileHeader getTemplate(String path) {
		return TemplateStore.getInstance().findTemplate(getTemplateName(path), null);
	}

	public final void setFolderTemplate(Context context, String path, String template) {
		if (!folders.containsKey(path))
			folders.put(path, new NoteRecord(path, 0));
		if (template == null)
			templates.remove(path);
		else
			templates.put(path, template);
		refresh();
		save(context);
	}

	/**
	 * The sort mode keeps the sort index in its low byte and the descending flag in bit 8.
	 */
	public final int getSortMode(String path) {
		Integer mode = sortModes.get(path);
		return mode == null ? 0 : mode;
	}

	public final void setSortMode(Context context, String path, int mode) {
		if (!folders.containsKey(path))
			folders.put(path, new NoteRecord(path, 0));
		sortModes.put(path, mode);
		save(context);
	}

	public final void setSortMode(Context context, String path, int sortIndex, boolean descending) {
		setSortMode(context, path, sortIndex | (descending ? 256 : 0));
	}

	public static int getSortIndex(int mode) {
		return mode & 255;
	}

	public static boolean isDescending(int mode) {
		return (mode & 256) != 0;
	}

	// ---- new names ----

	/**
	 * base, or base with " (2)", " (3)"... so that no folder of that name exists under parent
	 * (null: at the top).
	 */
	public final String newSubfolderName(Context context, String parent, String base) {
		String stem = parent == null ? "##" : "##" + parent + "/";
		String name = base;
		for (int i = 2; hasFolder(stem + name); i++)
			name = base + " (" + i + ")";
		return name;
	}

	public final String uniqueName(Context context, String name) {
		return newSubfolderName(context, null, name);
	}

	public final String suggestName(Context context, String parent) {
		return newSubfolderName(context, parent, context.getString(R.string.str_new_folder));
	}

	/**
	 * A group name that no folder uses yet.
	 */
	public final String newName(String group) {
		String name = group;
		for (int i = 2; listSpecialNames(name).length > 0; i++)
			name = group + " (" + i + ")";
		return name;
	}
}
