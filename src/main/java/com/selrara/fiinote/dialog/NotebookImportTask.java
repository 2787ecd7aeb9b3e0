/*
 * Downloads one shared notebook record in the background and brings it into local storage.
 * execute() fetches the payload and decodes it field by field into a NotebookBackup. It then looks
 * the note key up in the notes store and then the archive. An unknown note is saved as new. A note
 * with a different creation time is staged under the temp import directory for
 * ImportConfirmClickListener or ImportReplaceClickListener. A matching note is overwritten. In
 * every case attachments are downloaded next to the note, reusing one 32 KB buffer. onResult()
 * then reports failure with a toast or passes the result to ImportDialog.openItem.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.sync.AttachmentRef;
import com.selrara.fiinote.storage.sync.NotebookBackup;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.transfer.Downloader;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

final class NotebookImportTask implements Task {
	final UrlInputCallback host;
	final String sourceKey;
	final NetworkCondition session;
	final String baseUrl;

	NotebookImportTask(UrlInputCallback host, String urlKey,
			NetworkCondition conn, String remoteBase) {
		this.host = host;
		sourceKey = urlKey;
		session = conn;
		baseUrl = remoteBase;
	}

	/**
	 * Compares canonical paths with a trailing separator. An attachment name such as "../x" that
	 * resolves outside the directory is rejected, and a sibling such as ".../attach2/f" does not
	 * pass as inside ".../attach".
	 */
	private static boolean isInside(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	private AttachmentInfo loadNotebook() {
		byte[] buf = new byte[32768];
		// Only a result of kind 2 is decoded below; any other result is returned unchanged.
		AttachmentInfo result = Downloader.fetch(sourceKey, session, buf);
		try {
			if (result.kind == 2) {
				byte[] payload = result.data;
				DataReader reader = new DataReader(new BufferedReader(
						new InputStreamReader(
								new ByteArrayInputStream(payload), "UTF-8"),
						8192));
				// Fields must be read in the exact order they were written; reads whose value is
				// discarded still advance past their field.
				reader.readInt();
				int marker = reader.readInt();
				if (marker == 1) {
					// The exception is caught below, so a marker of 1 makes the whole import
					// return null.
					throw new Exception();
				}

				NotebookBackup bkp = new NotebookBackup();
				reader.readString();
				bkp.pageId = reader.readString();
				bkp.noteKey = reader.readString();
				bkp.createdTime = reader.readLong();
				reader.readLong();
				reader.readLong();

				bkp.note = new NoteDocument("##notes/" + "##unfiled",
						bkp.noteKey, null, null);
				bkp.note.title = reader.readString();

				reader.readInt();
				reader.readString();
				bkp.note.setEncryptedBody(reader.readBlock());
				bkp.note.setExtraText(reader.readBlock());
				reader.readString();
				reader.readInt();

				int features = reader.readInt();
				// Bit 0 sets rtl and bit 1 sets hasFontFile; for example, features 3 sets both.
				bkp.note.rtl = (features & 1) == 1;
				bkp.note.hasFontFile = (features & 2) == 2;
				reader.readInt();

				bkp.note.indentTop = reader.readInt();
				bkp.note.textScale = reader.readInt();
				bkp.note.fontStyle = reader.readInt();
				bkp.note.layoutWidth = FileUtils.readInt(reader);
				bkp.note.fontFamily = reader.readString();
				bkp.note.textColor = FileUtils.readInt(reader);
				bkp.note.fontSize = reader.readInt();
				bkp.note.lineHeight = reader.readInt();
				bkp.note.italic = reader.readInt();
				bkp.note.fontName = reader.readString();

				bkp.note.gapA = reader.readInt();
				bkp.note.gapB = reader.readInt();
				bkp.note.scrollY = reader.readInt();
				bkp.note.createdAt = System.currentTimeMillis();

				// A stored creation time of 0 falls back to the current time, which then becomes
				// the save, edit and modified times.
				long createdAt = bkp.createdTime != 0 ? bkp.createdTime
						: bkp.note.createdAt;
				bkp.note.saveTime = bkp.note.editTime = bkp.note.modifiedAt = createdAt;

				// The count is followed by that many pairs of backup id and file name.
				int bcnt = reader.readInt();
				for (int i = 0; i < bcnt; ++i) {
					AttachmentRef ar = new AttachmentRef();
					ar.backupId = reader.readString();
					ar.fileName = reader.readString();
					bkp.attachments.add(ar);
				}

				bkp.note.alignment = reader.readInt();
				int flags = reader.readInt();
				// Bit 5 is readOnly, bits 2 to 4 are displayMode and bits 0 and 1 are shareMode;
				// for example, flags 46 (binary 101110) gives readOnly true, displayMode 3 and
				// shareMode 2.
				bkp.note.readOnly = (flags >> 5 & 1) == 1;
				bkp.note.displayMode = flags >> 2 & 7;
				bkp.note.shareMode = flags & 3;
				bkp.note.remark = reader.readString();
				reader.readInt();

				Account acct = Account.current();
				// Without a current account, nothing is stored and null is returned.
				if (acct == null) {
					result = null;
				} else {
					NoteEntry nr = NoteStorage.getNotesStore().findEntry(bkp.noteKey);
					if (nr == null) {
						nr = NoteStorage.getArchiveStore().findEntry(bkp.noteKey);
					}

					if (nr == null) {
						// not present locally: save it as a new note
						File attachDir = new File(bkp.note.getAttachDir());
						attachDir.mkdirs();
						for (AttachmentRef ar : bkp.attachments) {
							File target = new File(attachDir, ar.fileName);
							// Files that already exist are not downloaded again.
							if (isInside(attachDir, target) && !target.exists()) {
								Downloader.downloadTo(baseUrl
										+ "/pub/gdownload.jsp?bkp="
										+ ar.backupId + "&pi=" + bkp.pageId
										+ "&name=1", target, session, null,
										buf);
							}
						}
						if (!bkp.note.saveToStore(null, acct, false, 0, true,
								false)) {
							result = null;
						} else {
							result.label = bkp.noteKey;
						}
					} else if (nr.created != bkp.createdTime
							|| bkp.createdTime == 0) {
						// a different local copy exists: stage the import for the user to decide
						result.format = nr;
						// Reached when the creation times differ or the record has none. Earlier
						// staged imports and the temp file are cleared first, so only this note's
						// <key>.notz remains under import/.
						File tmpRoot = new File(StoragePaths.getTempDir()
								+ "import/");
						FileUtils.deleteRecursively(tmpRoot);
						tmpRoot.mkdirs();
						FileUtils.clearDir(StoragePaths.getTempFile());

						File noteDir = new File(tmpRoot, bkp.noteKey + ".notz");
						File attachDir = new File(noteDir, "attach");
						attachDir.mkdirs();
						for (AttachmentRef ar : bkp.attachments) {
							File target = new File(attachDir, ar.fileName);
							if (isInside(attachDir, target) && !target.exists()) {
								Downloader.downloadTo(baseUrl
										+ "/pub/gdownload.jsp?bkp="
										+ ar.backupId + "&pi=" + bkp.pageId
										+ "&name=1", target, session, null,
										buf);
							}
						}
						// Nothing is saved on this path; result.format, info and label tell the
						// confirm or replace listener what to move and which entry it replaces.
						result.info = bkp.note;
						result.label = bkp.noteKey;
					} else {
						// same note already present: fetch missing attachments and overwrite
						if (!bkp.attachments.isEmpty()) {
							File attachDir = new File(NoteDocument
									.buildAttachDir(nr.folder, nr.fileName));
							attachDir.mkdirs();
							for (AttachmentRef ar : bkp.attachments) {
								File target = new File(attachDir, ar.fileName);
								if (isInside(attachDir, target) && !target.exists()) {
									Downloader.downloadTo(baseUrl
											+ "/pub/gdownload.jsp?bkp="
											+ ar.backupId + "&pi="
											+ bkp.pageId + "&name=1", target,
											session, null, buf);
								}
							}
						}
						// Unlike the new-note save, the last argument here is true.
						if (!bkp.note.saveToStore(null, acct, false, 0, true,
								true)) {
							result = null;
						} else {
							result.label = bkp.noteKey;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse, I/O or save exception turns the whole import into null.
			result = null;
		}
		return result;
	}

	@Override
	public Object execute() {
		return loadNotebook();
	}

	@Override
	public void onResult(Object data) {
		AttachmentInfo result = (AttachmentInfo) data;
		// Returns without feedback when the session was accepted or the result is of kind 4.
		if (session.accepted || result != null && result.kind == 4) {
			return;
		}
		// Kind 0 shows the sync conflict message, while null or kind 3 shows url_task_q; the
		// duration 1 equals Toast.LENGTH_LONG.
		if (result == null || result.kind == 3 || result.kind == 0) {
			Context ctx = host.context;
			Toast.makeText(
					ctx,
					result != null && result.kind != 3 ? R.string.url_tasks_notebook_sync_conflict
							: R.string.url_task_q, 1).show();
		} else {
			try {
				Context ctx = host.context;
				// Any exception while opening the item shows the generic url_task_q message
				// instead.
				ImportDialog.openItem(ctx, result, sourceKey);
			} catch (Exception e) {
				Context ctx = host.context;
				Toast.makeText(ctx, R.string.url_task_q, Toast.LENGTH_LONG).show();
			}
		}
	}
}
