/*
 * Keeps the user's note templates in memory, keyed by path and mirrored from ".tpl" files in the
 * template directory, next to seven fixed headers held in static fields. ensureLoaded must run
 * before getInstance returns a store: it builds a fresh instance from disk and publishes it only
 * if loading succeeds, and invalidate makes the next call rebuild. Every method here that touches
 * the map or the template files holds the shared static lock. Adding a new template, renaming one
 * or creating one writes its header back to disk through writeTemplate. Sync code reads the map
 * through collectUpdates and collectAll.
 */
package com.selrara.fiinote.storage;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.sync.SyncItem;
import com.selrara.fiinote.storage.sync.TimestampUtil;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class TemplateStore {

	/**
	 * Set only by ensureLoaded and cleared by reset or a failed load, so getInstance returns null
	 * until a load succeeds.
	 */
	private static TemplateStore instance;
	/**
	 * Guards the templates map and the files under the template directory; Java monitors are
	 * reentrant, so methods already holding it can call writeTemplate, which takes it again.
	 */
	public static final Object lock = new Object();
	
	/**
	 * Returned by findTemplate whenever neither argument resolves to a preset or a user template.
	 */
	public static final NoteFileHeader defaultTemplate = new NoteFileHeader();
	public static final NoteFileHeader builtinTemplate = new NoteFileHeader();
	static {
		builtinTemplate.path = "glD1TRrpFmR3hGV-jIVNJw";
		builtinTemplate.italic = true;
	}
	
	public static final NoteFileHeader presetOne = new NoteFileHeader("gjN6ei7Td6PEmFtzXPFOag", 0xff8fd5e1, false, true);
	public static final NoteFileHeader presetTwo = new NoteFileHeader("tOOnJHFyfPuMn4VjFmdHIw", Color.BLACK, true, false);
	public static final NoteFileHeader presetThree = new NoteFileHeader("iOQ0q_DsF9opcadr37NB4w", 0xff8fe1c6, false, true);
	public static final NoteFileHeader presetFour = new NoteFileHeader("hta_kCg01UQq7iNFYRlAVw", 0xffbfe28f, false, true);
	public static final NoteFileHeader presetFive = new NoteFileHeader("jKWqNOUB9yHgTq7QfdRIlg", 0xffe1e18f, false, true);
	public static final NoteFileHeader presetSix = new NoteFileHeader("jmN-ehWREHe5hSBobd1Mlg", 0xffe1c88f, false, true);
	
	/**
	 * User templates keyed by path; insertion order is kept, so getUserTemplates and the tail of
	 * getAllTemplates list them in load or add order.
	 */
	public LinkedHashMap<String, NoteFileHeader> templates = new LinkedHashMap<String, NoteFileHeader>();
	
	/**
	 * Cleared by invalidate; ensureLoaded treats a cleared flag like a missing instance and
	 * reloads from disk.
	 */
	private boolean loaded = true;

	public static TemplateStore getInstance() {
		return instance;
	}
	
	public static void reset() {
		TemplateStore.instance = null;
	}

	/**
	 * Maps a preset id to its shared static header, or returns null, so findTemplate can try
	 * presets before user templates.
	 */
	private static NoteFileHeader lookupPreset(String id) {
		if ("gjN6ei7Td6PEmFtzXPFOag".equals(id))
			return presetOne;
		if ("tOOnJHFyfPuMn4VjFmdHIw".equals(id))
			return presetTwo;
		if ("iOQ0q_DsF9opcadr37NB4w".equals(id))
			return presetThree;
		if ("hta_kCg01UQq7iNFYRlAVw".equals(id))
			return presetFour;
		if ("jKWqNOUB9yHgTq7QfdRIlg".equals(id))
			return presetFive;
		if ("jmN-ehWREHe5hSBobd1Mlg".equals(id))
			return presetSix;
		if ("glD1TRrpFmR3hGV-jIVNJw".equals(id))
			return builtinTemplate;
		return null;
	}
	
	/**
	 * A failed load leaves instance null, so callers must check the result before using
	 * getInstance.
	 */
	public static boolean ensureLoaded() {
		if (instance != null && instance.loaded)
			return true;
		File tpl = new File(StoragePaths.getTemplateDir());
		TemplateStore s = new TemplateStore();
		if (s.loadTemplates(tpl)) {
			instance = s;
			return true;
		}
		instance = null;
		return false;
	}
	
	/**
	 * Rebuilds the map from producedir. A missing directory is created and yields an empty, loaded
	 * store; a path that exists but cannot be read or is not a directory fails.
	 */
	private boolean loadTemplates(File producedir) {
		synchronized(lock) {
			if (!producedir.exists()) {
				templates.clear();
				if (producedir.mkdirs()) {
					loaded = true;
					return true;
				}
				loaded = false;
				return false;
			}
			if (!producedir.canRead() || !producedir.isDirectory()) {
				loaded = false;
				return false;
			}
			templates.clear();
			loaded = true;
			// list can return null on an I/O error; the store then stays empty but still counts as
			// loaded.
			String[] subfiles = producedir.list();
			if (subfiles == null)
				return true;
			for (String subfile : subfiles) {
				if (subfile.toLowerCase().endsWith(".tpl")) {
					// Drops the four-character extension, so "abc.TPL" becomes the key "abc",
					// which is also passed to the header constructor.
					String subtitle = subfile.substring(0, subfile.length() - 4);
					File file = new File(producedir, subfile);
					// A file that cannot be read or turned into a header is skipped without
					// failing the whole load.
					try {
						byte[] data = FileUtils.readAll(new FileInputStream(file), null);
						if (data != null) {
							templates.put(subtitle, new NoteFileHeader(subtitle, data));
						}
					} catch (Throwable t) {
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Queues a SyncItem for each template where parseTimestamp of the account's entry for its path
	 * yields null or a value different from the header's timestamp.
	 */
	public final void collectUpdates(Account acc, LinkedList<SyncItem> updates) {
		synchronized(lock) {
			for (NoteFileHeader w : templates.values()) {
				Long ts = TimestampUtil.parseTimestamp(acc.timestamps.get(w.path));
				if (ts == null || w.timestamp != ts)
					updates.add(new SyncItem(w));
			}
		}
	}
	
	/**
	 * Unlike collectUpdates, queues every user template regardless of timestamps; preset headers
	 * are not included.
	 */
	public final void collectAll(LinkedList<SyncItem> updates) {
		synchronized(lock) {
			for (NoteFileHeader w : templates.values())
				updates.add(new SyncItem(w));
		}
	}
	
	/**
	 * Leaves the map as it is; only the next ensureLoaded call replaces the instance.
	 */
	public final void invalidate() {
		synchronized (lock) {
			loaded = false;
		}
	}
	
	/**
	 * Compares against each header's text ignoring case, so "Notes 1" matches "notes 1".
	 */
	private static boolean containsTitle(Collection<NoteFileHeader> templates, String pageTitle) {
		for (NoteFileHeader tpl : templates) {
			if (pageTitle.equalsIgnoreCase(tpl.text))
				return true;
		}
		return false;
	}
	
	/**
	 * Strips a trailing space-separated number, then appends the smallest counter from 1 whose
	 * result matches no template text. Example: for "Notes 3" with "Notes 1" and "Notes 2" taken,
	 * the base becomes "Notes " and the result is "Notes 3"; "Notes" alone yields "Notes 1" if
	 * that is free.
	 */
	public final String uniqueTitle(String pageTitle) {
		pageTitle = pageTitle.trim();
		int k = pageTitle.lastIndexOf(' ');
		if (k != -1) {
			String test = pageTitle.substring(k + 1);
			try {
				// Only a last word that parses as an int is removed; "Notes v2" keeps its last
				// word.
				Integer.parseInt(test);
				pageTitle = pageTitle.substring(0, k);
			} catch (Exception e) {
			}
		}
		pageTitle += " ";
		int count = 1;
		synchronized (lock) {
			Collection<NoteFileHeader> templates = this.templates.values();
			while (containsTitle(templates, pageTitle + count)) {
				count++;
			}
			pageTitle += count;
		}
		return pageTitle;
	}
	
	/**
	 * Returns the path of the first user template whose text matches ignoring case, or null;
	 * presets are not searched.
	 */
	public final String findNameByTitle(String pageTitle) {
		synchronized (lock) {
			for (NoteFileHeader tpl : templates.values()) {
				if (pageTitle.equalsIgnoreCase(tpl.text))
					return tpl.path;
			}
		}
		return null;
	}
	
	/**
	 * Writes tpl.path + ".tpl" first and returns false only if that write fails. When tpl.enabled
	 * and a note is given, its folder is copied into a sibling staging folder named path + "_",
	 * the old folder named path is deleted and the staging folder renamed into its place, so the
	 * previous copy stays until a full new one exists. An exception during the copy is swallowed
	 * and the method still returns true.
	 */
	private static boolean writeTemplate(NoteFileHeader tpl, NoteDocument intpl) {
		synchronized (lock) {
			byte[] data = tpl.toBytes();
			try {
				if (!FileUtils.writeBytes(StoragePaths.getTemplateDir(), StoragePaths.getTemplateDir() + tpl.path + ".tpl", tpl.path, data, -1, -1))
					return false;
			} catch (Exception e) {
			    return false;
			}

			if (tpl.enabled && intpl != null) {
				File tempdir = new File(StoragePaths.getTemplateDir() + tpl.path + "_");
				// Removes leftovers from an earlier attempt before copying into the staging
				// folder.
				FileUtils.deleteRecursive(tempdir);
				File pagedir = new File(tempdir, intpl.pageName + ".notz");
				try {
					FileUtils.copyFile(new File(intpl.getNoteDir()), pagedir, true);
					File oldpage = new File(StoragePaths.getTemplateDir() + tpl.path);
					FileUtils.deleteRecursive(oldpage);
					tempdir.renameTo(oldpage);
				} catch (Exception e) {
				}
			}
			
			return true;
		}
	}
	
	/**
	 * An existing path is left untouched and reported as success; a new entry stays in the map
	 * even when the file write fails.
	 */
	public final boolean addTemplate(NoteFileHeader tpl) {
		synchronized (lock) {
			if (!templates.containsKey(tpl.path)) {
				templates.put(tpl.path, tpl);
				if (!writeTemplate(tpl, null)) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Deletes both the template's note folder and its .tpl file; the result of the .tpl delete is
	 * ignored.
	 */
	public final void removeTemplate(String template) {
		synchronized (lock) {
			templates.remove(template);
			synchronized(lock) {
				File pagedir = new File(StoragePaths.getTemplateDir() + template);
				FileUtils.deleteRecursive(pagedir);
				File tplfile = new File(StoragePaths.getTemplateDir() + template + ".tpl");
				tplfile.delete();
			}
		}
	}
	
	/**
	 * findTemplate falls back to a preset or defaultTemplate for unknown ids, so the path check
	 * makes the method do nothing unless the returned header's path equals template exactly.
	 */
	public final void renameTemplate(Context ctx, String template, String newname) {
		synchronized (lock) {
			NoteFileHeader tpl = findTemplate(template, null);
			if (!template.equals(tpl.path))
				return;
			tpl.text = newname;
			// Refreshes the timestamp that collectUpdates compares against the account's recorded
			// value.
			tpl.timestamp = System.currentTimeMillis();
			if (!writeTemplate(tpl, null)) {
				Toast.makeText(ctx, R.string.hardware_failure, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Resolution order: template as a preset id, template as a map key, then title tried the same
	 * two ways, then defaultTemplate; the result is never null.
	 */
	public final NoteFileHeader findTemplate(String template, String title) {
		// Returns without taking the lock when there is nothing to look up.
		if (template == null && title == null)
			return defaultTemplate;
		NoteFileHeader ret = null;
		synchronized (lock) {
			if (template != null) {
				ret = lookupPreset(template);
				if (ret == null)
					ret = templates.get(template);
			}
			if (ret == null && title != null) {
				ret = lookupPreset(title);
				if (ret == null)
					ret = templates.get(title);
			}
			if (ret == null)
				ret = defaultTemplate;
		}
		return ret;
	}

	/**
	 * The seven fixed headers come first in a fixed display order that differs from declaration
	 * order, followed by user templates; builtinTemplate is not included, and the array is sized 7
	 * plus the map size.
	 */
	public final NoteFileHeader[] getAllTemplates() {
		synchronized (lock) {
			NoteFileHeader[] ret = new NoteFileHeader[7 + templates.size()];
			Collection<NoteFileHeader> st = templates.values();
			int k = 0;
			ret[k++] = defaultTemplate;
			ret[k++] = presetOne;
			ret[k++] = presetFour;
			ret[k++] = presetThree;
			ret[k++] = presetSix;
			ret[k++] = presetTwo;
			ret[k++] = presetFive;
			for (NoteFileHeader w : st) {
				ret[k++] = w;
			}
			return ret;
		}
	}
	
	/**
	 * Copies the map values into a new array under the lock, so later map changes do not alter the
	 * returned array.
	 */
	public final NoteFileHeader[] getUserTemplates() {
		synchronized (lock) {
			NoteFileHeader[] ret = new NoteFileHeader[templates.size()];
			Collection<NoteFileHeader> st = templates.values();
			int k = 0;
			for (NoteFileHeader w : st) {
				ret[k++] = w;
			}
			return ret;
		}
	}
	
	/**
	 * Builds a header from the note's settings, falling back to the template of the store holding
	 * intpl for values the note leaves unset. The new header replaces any template with the same
	 * path, and overwrite both sets enabled and decides whether the note's folder is copied beside
	 * the .tpl file.
	 */
	public final NoteFileHeader createTemplate(Context ctx, String name, String template, NoteDocument intpl, boolean overwrite) {
		NoteFileHeader base = NoteStorage.storeForPath(intpl.storageId).getTemplate(NoteStorage.stripFolder(intpl.storageId));
		NoteFileHeader tpl = new NoteFileHeader();
		tpl.path = template;
		tpl.text = name;
		tpl.enabled = overwrite;
		tpl.timestamp = System.currentTimeMillis();
		// A zero fontSize takes all four text settings from base together rather than one field at
		// a time.
		if (intpl.fontSize == 0) {
			tpl.density = base.density;
			tpl.color = base.color;
			tpl.fontName = base.fontName;
			tpl.spacing = base.spacing;
		} else {
			tpl.color = intpl.textColor;
			tpl.fontName = intpl.fontFamily;
			tpl.density = intpl.fontSize;
			tpl.spacing = intpl.lineHeight;
		}
		// A zero shareMode takes listType and subtitle from base together.
		if (intpl.shareMode == 0) {
			tpl.listType = base.listType;
			tpl.subtitle = base.subtitle;
		} else {
			tpl.listType = intpl.shareMode;
			tpl.subtitle = intpl.remark;
		}
		// Here 0 marks an unset textScale and -1 an unset indentTop, scrollY, gapA or gapB; a null
		// fontName also falls back to base.
		tpl.scalePercent = (intpl.textScale == 0 ? base.scalePercent : intpl.textScale);
		tpl.caption = (intpl.fontName == null ? base.caption : intpl.fontName);
		tpl.margin = (intpl.indentTop == -1 ? base.margin : intpl.indentTop);
		tpl.indent = (intpl.scrollY == -1 ? base.indent : intpl.scrollY);
		tpl.alignH = (intpl.gapA == -1 ? base.alignH : intpl.gapA);
		tpl.alignV = (intpl.gapB == -1 ? base.alignV : intpl.gapB);
		// A zero fontStyle takes flags and bgStyle from base; otherwise layoutWidth and fontStyle
		// are copied.
		if (intpl.fontStyle == 0) {
			tpl.flags = base.flags;
			tpl.bgStyle = base.bgStyle;
		} else {
			tpl.flags = intpl.layoutWidth;
			tpl.bgStyle = intpl.fontStyle;
		}
		// These two are copied as they are, with no fallback to base.
		tpl.italic = intpl.rtl;
		tpl.listLevel = intpl.displayMode;
		tpl.penStyle = (intpl.italic == 0 ? base.penStyle : intpl.italic);
		tpl.gravity = (intpl.alignment == 0 ? base.gravity : intpl.alignment);
		tpl.viewMode = (intpl.rotation == 0 ? base.viewMode : intpl.rotation);
		// Map update and file write share one lock, so no locked reader sees the new entry before
		// its write has been attempted.
		synchronized (lock) {
			templates.put(tpl.path, tpl);
			if (!writeTemplate(tpl, overwrite ? intpl : null)) {
				Toast.makeText(ctx, R.string.hardware_failure, Toast.LENGTH_LONG).show();
			}
		}
		return tpl;
	}
}
