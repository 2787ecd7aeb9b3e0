/*
 * Imports a note archive. It unzips the archive into a fresh temp folder, and a first pass copies
 * each ".settings" folder into the template folder while reading its export manifest. A second
 * pass moves each ".notz" note folder into the target store. Manifest header values fill unset
 * note settings, each imported note is added to the store index, and the store folder is created
 * and saved. Writing happens under the account sync lock and then NoteStorage.lock, and any
 * exception ends with a false result.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ZipUtil;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.notes.ExportManifest;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

final class ImportTask implements Task {
	final String archivePath;
	final TaskProgressDialog progress;
	final Context act;
	final NoteFolder store;
	final String path;
	final boolean replace;
	/**
	 * Id of the first note actually imported; null means nothing was imported, which skips folder
	 * creation.
	 */
	String name;

	ImportTask(String path, TaskProgressDialog progress, Context act,
			NoteFolder store, String name) {
		this.archivePath = path;
		this.progress = progress;
		this.act = act;
		this.store = store;
		this.path = name;
		this.replace = false;
		this.name = null;
	}

	/**
	 * Canonical paths are compared with a trailing separator, so with base /tmp/import a sibling
	 * like /tmp/import2/x is rejected, as is any entry that resolves outside through ".." or
	 * links.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String b = base.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(b);
	}

	/**
	 * Accepts a single path component only: empty, ".", ".." and names like "a/b" (whose getName
	 * is "b") are refused.
	 */
	private static boolean isPlainName(String n) {
		return n.length() > 0 && !n.equals(".") && !n.equals("..")
				&& new File(n).getName().equals(n);
	}

	private Boolean importArchive() {
		try {
			// The temp folder is wiped and recreated so entries from an earlier run cannot mix in;
			// a null file list below means the unzip failed.
			File tmp = new File(StoragePaths.getTempDir() + "import/");
			FileUtils.deleteRecursive(tmp);
			tmp.mkdirs();
			FileUtils.clearDir(StoragePaths.getTempFile());
			LinkedList<String> filelist = ZipUtil.unzip(
					new FileInputStream(archivePath), tmp.getAbsolutePath(),
					null, null, progress);
			if (filelist == null)
				return false;
			ExportManifest m = null;
			{
				Iterator<String> i = filelist.iterator();
				while (i.hasNext()) {
					String f = i.next();
					// Only the last manifest that parses stays in m; notz.mf is deleted before the
					// folder is copied, so it does not land among the templates.
					if (f.endsWith(".settings")) {
						// apply tpl
						File fdir = new File(tmp, f);
						if (fdir.isDirectory() && isInside(tmp, fdir)) {
							File settings = new File(fdir, "notz.mf");
							if (settings.exists()) {
								try {
									m = new ExportManifest(settings);
								} catch (Exception e) {
								}
								settings.delete();
							}
							FileUtils.copyFile(fdir, new File(
									StoragePaths.getTemplateDir()), false);
						}
					}
				}
			}
			Account account = Account.getInstance();
			if (account == null)
				return false;
			synchronized (account.syncLock) {
				synchronized (NoteStorage.lock) {
					Iterator<String> i = filelist.iterator();
					while (i.hasNext()) {
						String f = i.next();
						if (f.endsWith(".notz")) {
							// Drops the five-character ".notz" suffix, so "abc.notz" yields the
							// note id "abc".
							String onm = f.substring(0, f.length() - 5);
							String nm = null;
							File fdir = new File(tmp, f);
							if (!isPlainName(onm) || !isInside(tmp, fdir))
								continue;
							// Per-note header values are used only when a manifest exists and is
							// not a folder-only export.
							NoteFileHeader fn = (m == null || m.folderOnly ? null
									: m.entryFor(onm));
							File is = new File(fdir, onm + ".note");
							if (is.exists() && is.canRead()) {
								NoteDocument note = NoteDocument
										.loadFromFile(store.getPrefix()
												+ path, onm, is, -1, false,
												false);
								if (note != null) {
									copy: {
										// Looks the id up across all folders; a match in the other
										// kind of store (trash versus non-trash) does not count as
										// a clash.
										NoteEntry ne = NoteStorage.findNote(onm,
												(NoteFolder) null);
										if (ne != null) {
											if ((NoteStorage.storeForPath(ne.folder) == NoteStorage
													.getTrashStore()) != (store == NoteStorage
															.getTrashStore()))
												ne = null;
											else if (replace) {
												// replace notes
												NoteStorage.openNote(null,
														ne.folder, ne.fileName,
														false);
												PageLoader.getInstance()
														.evict(ne.fileName);
												ne = null;
											}
										}
										String fid;
										// On a clash the note gets a fresh random id and its .note
										// file is renamed to match; a failed rename leaves nm
										// null, and the note is skipped.
										if (ne == null)
											fid = onm;
										else {
											fid = NoteEntry.randomKey();
											File src = new File(
													is.getParentFile(), fid
															+ ".note");
											if (!is.renameTo(src)) {
												break copy;
											}
										}

										File tgt = new File(
												NoteDocument
														.buildDirPath(store
																.getPrefix()
																+ path, fid));
										// Any existing folder at the target is removed first,
										// since renameTo onto an existing directory can fail.
										FileUtils.deleteRecursive(tgt);
										tgt.getParentFile().mkdirs();
										if (!fdir.renameTo(tgt))
											break copy;
										nm = fid;
									}
									if (nm != null) {
										if (fn != null) {
											// cs records whether any header value was copied, so
											// the note is saved again only when it changed. A
											// field counts as unset when it is 0 (or -1 for the
											// indent and gap fields), and a header value is copied
											// only if it differs from the value the code treats as
											// default, such as 100 for scale or 2 for the style
											// fields.
											boolean cs = false;
											if (note.fontSize == 0
													&& (fn.fontName != null || fn.color != -526345)) {
												cs = true;
												note.fontFamily = fn.fontName;
												note.textColor = fn.color;
												note.lineHeight = fn.spacing;
												note.fontSize = fn.density;
											}
											if (note.shareMode == 0
													&& fn.subtitle != null) {
												cs = true;
												note.remark = fn.subtitle;
												note.shareMode = fn.listType;
											}
											if (note.fontName == null
													&& fn.caption != null) {
												cs = true;
												note.fontName = fn.caption;
											}
											if (note.textScale == 0
													&& fn.scalePercent != 100) {
												cs = true;
												note.textScale = fn.scalePercent;
											}
											if (note.italic == 0
													&& fn.penStyle != 2) {
												cs = true;
												note.italic = fn.penStyle;
											}
											if (note.alignment == 0
													&& fn.gravity != 2) {
												cs = true;
												note.alignment = fn.gravity;
											}
											if (note.rotation == 0
													&& fn.viewMode != 2) {
												cs = true;
												note.rotation = fn.viewMode;
											}
											if (note.fontStyle == 0
													&& (fn.bgStyle != 2 || fn.flags != 0)) {
												cs = true;
												note.fontStyle = fn.bgStyle;
												note.layoutWidth = fn.flags;
											}
											if (note.indentTop == -1
													&& fn.margin != 0) {
												cs = true;
												note.indentTop = fn.margin;
											}
											if (note.scrollY == -1
													&& fn.indent != 0) {
												cs = true;
												note.scrollY = fn.indent;
											}
											if (note.gapA == -1
													&& fn.alignH != 0) {
												cs = true;
												note.gapA = fn.alignH;
											}
											if (note.gapB == -1
													&& fn.alignV != 0) {
												cs = true;
												note.gapB = fn.alignV;
											}
											if (cs) {
												note.dirty = true;
												note.saveNote(act, false, false, false);
											}
										}
										// The index entry uses the final id and takes its date and
										// access time from the note's creation time, while its
										// created stamp is the current time.
										NoteEntry entry = new NoteEntry(note, true);
										entry.fileName = nm;
										entry.date = entry.accessTime = note.createdAt;
										entry.created = System
												.currentTimeMillis();
										store.entries.put(nm,
												entry);
										// The account gets a new modification time and is marked
										// dirty only when add reports a change to a non-trash
										// store.
										if (store.add((HashMap) null,
												entry) && account != null
												&& store != NoteStorage.getTrashStore()) {
											if (store == NoteStorage.getNotesStore())
												account.notesModified = System
														.currentTimeMillis();
											else
												account.trashModified = System
														.currentTimeMillis();
											account.dirty = true;
										}
									}
								}
							}
							if (name == null && nm != null)
								name = nm;
						}
					}
					if (name != null) {
						store.refresh();
						store.refresh();

						// Folder-only exports supply the folder style and template, and the
						// template path is used only if the template store accepts it.
						int stpl = 0;
						String tpl = null;
						if (m != null && m.folderOnly) {
							stpl = m.folderStyle;
							NoteFileHeader mi = m.folderEntry();
							if (mi != null && TemplateStore.getInstance()
									.addTemplate(mi))
								tpl = mi.path;
						}
						if (store.create(null, path, stpl, tpl)
								&& store != NoteStorage.getTrashStore()) {
							account.lastModified = System.currentTimeMillis();
							account.dirty = true;
						}
						store.save(act);
					}
					// The account is flushed even when no note was imported.
					account.flush(false);
				}
			}
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public final Object execute() {
		return importArchive();
	}

	@Override
	public final void onResult(Object result) {
		ShareImportResult.showImportResult(act,
				(Boolean) result, name, store.getPrefix()
						+ path, replace);
	}
}
