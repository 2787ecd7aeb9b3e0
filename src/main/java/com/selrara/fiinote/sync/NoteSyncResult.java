/*
 * Fetches one note's current state from the sync server and turns it into a NoteDocument.
 * fetchSync only builds the document in memory, while syncNote also moves the note's directory
 * when needed, saves it to local storage and updates the account's sync records. Both first check
 * the signed-in account and, when a local copy exists, that its stored entry still matches. They
 * then post a request and decode the binary reply in parseResponse. When the reply says the body
 * texts are held apart, they fetch them through downloadText, then repeat the account and
 * staleness checks under account.dataCache before touching the document. A SyncAbortChecker wraps
 * the caller's CancelCheck so the request stops if the session token changes or the local entry
 * goes stale during the transfer.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.sync.SyncEntry;
import com.selrara.fiinote.storage.cloud.SyncTarget;
import com.selrara.fiinote.storage.sync.SyncVersion;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.Downloader;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.sync.tasks.ExportOptions;
import com.selrara.fiinote.util.LinkCollector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

/**
 * Carries a status code plus every field decoded from the server reply. Status 0 means the reply
 * parsed, 3 that a body download failed, and 4 the other failures raised in this class, while
 * other nonzero values come straight from UploadBase.parseResponse.
 */
public final class NoteSyncResult extends UploadBase {
    public NoteDocument note;
    /**
     * Set from flags3 bit 0: when true, primaryData as read from the reply is a name that
     * downloadText replaces with the downloaded text.
     */
    public boolean hasPrimary;
    public boolean hasSecondary;
    /**
     * Set from flags2 bit 4: the reply carries a primary body. Together with hasSecondaryFile it
     * decides whether a fresh NoteDocument is built or the local one is patched.
     */
    public boolean hasPrimaryFile;
    public boolean hasSecondaryFile;
    /**
     * Set from flags2 bit 6: marks the document encrypted and makes parseResponse also read
     * metaText and syncMeta.
     */
    public boolean hasMeta;
    public String primaryData;
    public String secondaryData;
    public String metaText;
    public String title;
    public String guid;
    /**
     * Copied into document.textScale; several fields here land on differently named document
     * fields, e.g. tagCount becomes textColor, viewMode becomes italic and level becomes scrollY.
     */
    public int revision;
    public int indentTop;
    /**
     * offsetX and offsetY are read as signed bytes, so a wire byte of 0xFF gives -1.
     */
    public int offsetX;
    public int offsetY;
    public int typeCode;
    public int layoutWidth;
    public String summary;
    public int tagCount;
    public int fontSize;
    public int lineHeight;
    public int shareMode;
    public int displayMode;
    public boolean readOnly;
    public String remark;
    public int alignment;
    public boolean rtl;
    public boolean hasImages;
    public boolean hasFontFile;
    public int viewMode;
    public String label;
    public int sortOrder;
    /**
     * Holds the wire value minus one, so a stored 0 becomes -1.
     */
    public int level;
    /**
     * Filled only when hasMeta is set; its array becomes document.linkedFiles.
     */
    public LinkCollector syncMeta = new LinkCollector();
    /**
     * Record handed back to the caller saying where the note now lives, whether all its attachment
     * files exist and which names it references.
     */
    public SyncTarget noteInfo;

    /**
     * Only status is set; every other field stays at its default until parseResponse fills it.
     */
    private NoteSyncResult(int status) {
        this.status = status;
    }

    /**
     * Builds the note from the server reply without saving anything. If current is non-null, its
     * stored entry's created value must equal current.modifiedAt, else status 4 is returned. A
     * status 0 result still has a null note when target.skip was set, or when no local document
     * exists and the reply lacks either body.
     */
    public static NoteSyncResult fetchSync(SyncTarget target, SyncTarget current, byte[] buffer, CancelCheck cancel) {
        NoteFolder store = null;
        // store stays null when current is null; in this method it is only dereferenced inside the
        // current != null branch.
        if (current != null) {
            store = NoteStorage.storeForPath(current.storageId);
        }
        Account account = Account.getCurrent();
        if (account == null) {
            return new NoteSyncResult(4);
        }
        String sessionToken;
        String storedToken;
        NoteDocument document = null;
        // The token reads and the local entry check are done together under account.dataCache, and
        // the lock is released before the network request so it is not held during I/O.
        synchronized (account.dataCache) {
            sessionToken = account.token;
            storedToken = account.getToken();
            // 30 days
            if (sessionToken == null || account.isExpired(2592000000L)) {
                return new NoteSyncResult(4);
            }
            if (current != null) {
                synchronized (NoteStorage.lock) {
                    NoteEntry entry = store.findEntry(current.noteId);
                    // If the entry is gone or its created value no longer equals
                    // current.modifiedAt, the local note changed since current was captured, so
                    // the sync is abandoned.
                    if (entry == null || entry.created != current.modifiedAt) {
                        return new NoteSyncResult(4);
                    }
                }
                String docPath = NoteDocument.buildNoteFilePath(current.storageId, current.noteId);
                document = NoteDocument.loadFromFile(current.storageId, current.noteId, new File(docPath), -1, false, false);
            }
        }
        // Request body: a zero byte, both tokens, the note id and target.modifiedAt, then the
        // local edit and save times, or -1 for each when document is null.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(0);
            FileUtils.writeString(body, sessionToken);
            FileUtils.writeString(body, storedToken);
            FileUtils.writeString(body, target.noteId);
            FileUtils.writeLong(body, target.modifiedAt, buffer);
            FileUtils.writeLong(body, document == null ? -1L : current.editTime, buffer);
            FileUtils.writeLong(body, document == null ? -1L : current.saveTime, buffer);
        } catch (IOException ignored) {
        }
        byte[] payload = body.toByteArray();
        // Downloader polls this checker during the request; it aborts when the caller cancels or
        // when the session or the local entry changes.
        CancelCheck checker = new SyncAbortChecker(cancel, sessionToken, store, current);
        byte[] response = Downloader.request(AppSettings.serverUrl + "/sync/dp2_2.jsp", payload, checker, UploadBase.buffer);
        NoteSyncResult result = parseResponse(target, response);
        // Returned early are failures, a skipped note (status 0 and no document), and the case
        // where nothing local exists to patch and the reply lacks one of the two bodies, e.g.
        // hasPrimaryFile true but hasSecondaryFile false with document null.
        if (result.status != 0 || target.skip || document == null && (!result.hasPrimaryFile || !result.hasSecondaryFile)) {
            return result;
        }
        // When hasPrimary is set, primaryData holds a name for the separate download rather than
        // the text itself; kind 3 is passed through to buildDownloadBody as the mode byte.
        if (result.hasPrimaryFile && result.hasPrimary) {
            result.primaryData = downloadText(sessionToken, storedToken, target.noteId, result.primaryData, 3, cancel);
            if (result.primaryData == null) {
                // Status 3 marks a failed body download while keeping the fields parsed so far in
                // result.
                result.status = 3;
                return result;
            }
        }
        if (result.hasSecondaryFile && result.hasSecondary) {
            result.secondaryData = downloadText(sessionToken, storedToken, target.noteId, result.secondaryData, 3, cancel);
            if (result.secondaryData == null) {
                result.status = 3;
                return result;
            }
        }
        // The account is fetched again because sign-out may have happened during the downloads,
        // and SyncGuard.isStale is consulted under the lock before the document is touched.
        account = Account.getCurrent();
        if (account == null) {
            return new NoteSyncResult(4);
        }
        synchronized (account.dataCache) {
            if (SyncGuard.isStale(store, current)) {
                return new NoteSyncResult(4);
            }
            // With both bodies present a fresh document replaces any local one. Otherwise the
            // loaded local document, which is non-null here because of the early return above,
            // gets only the parts the reply carries.
            if (result.hasPrimaryFile && result.hasSecondaryFile) {
                document = new NoteDocument(target.storageId, target.noteId, result.guid, null);
                document.encrypted = result.hasMeta;
                document.setEncryptedBody(result.primaryData);
                document.setExtraText(result.secondaryData);
            } else {
                document.encrypted = result.hasMeta;
                if (result.hasPrimaryFile) {
                    document.setEncryptedBody(result.primaryData);
                }
                if (result.hasSecondaryFile) {
                    document.setExtraText(result.secondaryData);
                }
            }
            // Encrypted notes also take the salt text, the server's file list and the linked
            // entries read into syncMeta.
            if (result.hasMeta) {
                document.cipherSalt = result.metaText;
                document.fileNames = target.fileNames;
                document.linkedFiles = result.syncMeta.toArray();
            }
            document.editTime = target.editTime;
            document.saveTime = target.saveTime;
            document.title = result.title;
            document.createdAt = target.createdAt;
            document.modifiedAt = target.modifiedAt;
            // This value is overwritten below with the local storageId whenever current exists.
            document.storageId = target.storageId;
            document.category = result.guid;
            document.textScale = result.revision;
            document.indentTop = result.indentTop;
            document.gapA = result.offsetX;
            document.gapB = result.offsetY;
            document.fontStyle = result.typeCode;
            document.layoutWidth = result.layoutWidth;
            document.fontFamily = result.summary;
            document.textColor = result.tagCount;
            document.fontSize = result.fontSize;
            document.lineHeight = result.lineHeight;
            document.shareMode = result.shareMode;
            document.displayMode = result.displayMode;
            document.readOnly = result.readOnly;
            document.remark = result.remark;
            document.alignment = result.alignment;
            document.rtl = result.rtl;
            document.hasImages = result.hasImages;
            document.hasFontFile = result.hasFontFile;
            document.italic = result.viewMode;
            document.fontName = result.label;
            document.rotation = result.sortOrder;
            document.scrollY = result.level;
            // Attachment names referenced by the document are gathered and each is checked on disk
            // under the target's attach directory; a single missing file clears allExist.
            HashSet<String> diskNames = new HashSet<>();
            String attachDir = NoteDocument.buildAttachDir(target.storageId, target.noteId);
            document.collectFileNames(diskNames, false, null, true);
            boolean allExist = true;
            for (String name : diskNames) {
                if (!new File(attachDir + name).exists()) {
                    allExist = false;
                }
            }
            result.note = document;
            result.noteInfo = new SyncTarget(target.noteId);
            // The chained assignment keeps the note at its local location when a copy exists, so
            // fetchSync never relocates a note, whereas syncNote keeps target.storageId.
            result.noteInfo.storageId = document.storageId = current != null ? current.storageId : target.storageId;
            result.noteInfo.modifiedAt = target.modifiedAt;
            result.noteInfo.allFilesExist = allExist;
            result.noteInfo.fileNames = diskNames.toArray(new String[0]);
        }
        return result;
    }

    /**
     * Decodes the reply in a fixed field order and also writes location, creation time, mode,
     * archive flag, file map and times into target. Any exception while reading yields a fresh
     * status 4 result.
     */
    private static NoteSyncResult parseResponse(SyncTarget target, byte[] data) {
        int status = UploadBase.parseResponse(data);
        if (status != 0) {
            // Status 2 is turned into success with target.skip set, so callers see status 0 with
            // nothing parsed.
            if (status == 2) {
                target.skip = true;
                return new NoteSyncResult(0);
            }
            return new NoteSyncResult(status);
        }
        byte[] b8 = new byte[8];
        NoteSyncResult result = new NoteSyncResult(status);
        ByteArrayInputStream in = null;
        try {
            in = new ByteArrayInputStream(data);
            // The first three bytes are skipped and are not part of the decoded fields.
            in.skip(3L);
            result.title = FileUtils.readString(in, b8);
            target.storageId = FileUtils.readString(in, b8);
            // A storageId with a ".." segment, e.g. "a/../b", is refused with status 4 before it
            // is used to build paths.
            if (hasParentSegment(target.storageId)) {
                return new NoteSyncResult(4);
            }
            target.createdAt = FileUtils.readLong(in, b8);
            target.mode = FileUtils.readVarInt(in, b8);
            result.guid = FileUtils.readString(in);
            result.revision = FileUtils.readInt(in, b8);
            result.indentTop = FileUtils.readShort(in, b8);
            result.level = FileUtils.readInt(in, b8) - 1;
            result.typeCode = in.read();
            result.viewMode = in.read();
            result.layoutWidth = FileUtils.readVarInt(in, b8);
            result.fontSize = in.read();
            result.tagCount = FileUtils.readVarInt(in, b8);
            result.lineHeight = FileUtils.readInt(in, b8);
            result.summary = FileUtils.readString(in, b8);
            result.alignment = in.read();
            // flags packs readOnly in bit 5, displayMode in bits 2 to 4 and shareMode in bits 0 to
            // 1; e.g. 0x2D (101101b) gives readOnly true, displayMode 3 and shareMode 1.
            int flags = in.read();
            result.readOnly = (flags >> 5 & 1) == 1;
            result.displayMode = flags >> 2 & 7;
            result.shareMode = flags & 3;
            result.remark = FileUtils.readString(in);
            // One byte is read and discarded so the following fields stay aligned.
            in.read();
            // The cast makes these values signed, so 200 on the wire becomes -56.
            result.offsetX = (byte) in.read();
            result.offsetY = (byte) in.read();
            result.sortOrder = in.read();
            result.label = FileUtils.readString(in, b8);
            // From the lowest bit, flags2 marks: a file list is present, archive, rtl, images,
            // primary body, secondary body, encrypted metadata, font file.
            int flags2 = in.read();
            boolean hasFiles = (flags2 & 1) == 1;
            target.archive = (flags2 & 2) == 2;
            result.rtl = (flags2 & 4) == 4;
            result.hasImages = (flags2 & 8) == 8;
            result.hasPrimaryFile = (flags2 & 16) == 16;
            result.hasSecondaryFile = (flags2 & 32) == 32;
            result.hasMeta = (flags2 & 64) == 64;
            result.hasFontFile = (flags2 & 128) == 128;
            // flags3 bits 0 and 1 say whether the primary and secondary bodies must be downloaded
            // separately by name.
            int flags3 = in.read();
            result.hasPrimary = (flags3 & 1) == 1;
            result.hasSecondary = (flags3 & 2) == 2;
            if (result.hasMeta) {
                result.metaText = FileUtils.readString(in, b8);
                result.syncMeta.readFrom(in, b8);
            }
            // The server's relative path gets the archive or notes root prefix; e.g. "work"
            // becomes "##notes/work" unless archive is set.
            target.storageId = target.archive ? "##archive/" + target.storageId : "##notes/" + target.storageId;
            // Without the file list, target's fileMap, fileNames and the four times keep whatever
            // values they had before the call.
            if (hasFiles) {
                // Only a byte of exactly 1 sets allFilesExist; any other value, including -1 at
                // the end of the stream, clears it.
                int allFlag = in.read();
                if (allFlag == 1) {
                    target.allFilesExist = true;
                } else {
                    target.allFilesExist = false;
                }
                // count is a short, so a negative value makes the loop run zero times.
                short count = FileUtils.readShort(in, b8);
                for (int i = 0; i < count; i++) {
                    // Each entry is two strings and the map is keyed by the second, so a repeated
                    // name keeps the later first string.
                    String length = FileUtils.readString(in, b8);
                    String name = FileUtils.readString(in);
                    target.fileMap.put(name, length);
                }
                target.fileNames = target.fileMap.keySet().toArray(new String[0]);
                target.modifiedAt = FileUtils.readLong(in, b8);
                target.accessTime = FileUtils.readLong(in, b8);
                target.editTime = FileUtils.readLong(in, b8);
                target.saveTime = FileUtils.readLong(in, b8);
            }
            if (result.hasPrimaryFile) {
                // When hasPrimary or hasSecondary is also set, the caller treats the string read
                // here as a name to download.
                String primary = FileUtils.readLongString(in, b8);
                result.primaryData = primary;
            }
            if (result.hasSecondaryFile) {
                String secondary = FileUtils.readLongString(in, b8);
                result.secondaryData = secondary;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new NoteSyncResult(4);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * True when any segment split on / or \ is exactly ".."; null has no segments, and "a..b"
     * passes because the dots are not a whole segment.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same request and parse path as fetchSync, then saves the note into local storage
     * under target.storageId and updates the account's sync bookkeeping. Every early return that
     * fetchSync would give with status 0 becomes status 4 here, so status 0 is returned only when
     * saveToStore succeeded.
     */
    public static NoteSyncResult syncNote(ExportOptions options, SyncTarget target, SyncTarget current, byte[] buffer, CancelCheck cancel, boolean updateLastSync, boolean saveFiles) {
        NoteFolder store = null;
        if (current != null) {
            store = NoteStorage.storeForPath(current.storageId);
        }
        Account account = Account.getCurrent();
        if (account == null) {
            return new NoteSyncResult(4);
        }
        String sessionToken;
        String storedToken;
        NoteDocument document = null;
        synchronized (account.dataCache) {
            sessionToken = account.token;
            storedToken = account.getToken();
            // 30 days
            if (sessionToken == null || account.isExpired(2592000000L)) {
                return new NoteSyncResult(4);
            }
            if (current != null) {
                synchronized (NoteStorage.lock) {
                    NoteEntry entry = store.findEntry(current.noteId);
                    if (entry == null || entry.created != current.modifiedAt) {
                        return new NoteSyncResult(4);
                    }
                }
                String docPath = NoteDocument.buildNoteFilePath(current.storageId, current.noteId);
                document = NoteDocument.loadFromFile(current.storageId, current.noteId, new File(docPath), -1, false, false);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(0);
            FileUtils.writeString(body, sessionToken);
            FileUtils.writeString(body, storedToken);
            FileUtils.writeString(body, target.noteId);
            FileUtils.writeLong(body, target.modifiedAt, buffer);
            FileUtils.writeLong(body, document == null ? -1L : current.editTime, buffer);
            FileUtils.writeLong(body, document == null ? -1L : current.saveTime, buffer);
        } catch (IOException ignored) {
        }
        byte[] payload = body.toByteArray();
        CancelCheck checker = new SyncAbortChecker(cancel, sessionToken, store, current);
        byte[] response = Downloader.request(AppSettings.serverUrl + "/sync/dp2_2.jsp", payload, checker, UploadBase.buffer);
        NoteSyncResult result = parseResponse(target, response);
        if (result.status != 0 || target.skip || document == null && (!result.hasPrimaryFile || !result.hasSecondaryFile)) {
            // A skipped note, or one that cannot be built, is reported as a failure here, unlike
            // fetchSync.
            return result.status == 0 ? new NoteSyncResult(4) : result;
        }
        if (result.hasPrimaryFile && result.hasPrimary) {
            result.primaryData = downloadText(sessionToken, storedToken, target.noteId, result.primaryData, 3, cancel);
            if (result.primaryData == null) {
                result.status = 3;
                return result;
            }
        }
        if (result.hasSecondaryFile && result.hasSecondary) {
            result.secondaryData = downloadText(sessionToken, storedToken, target.noteId, result.secondaryData, 3, cancel);
            if (result.secondaryData == null) {
                result.status = 3;
                return result;
            }
        }
        account = Account.getCurrent();
        if (account == null) {
            return new NoteSyncResult(4);
        }
        synchronized (account.dataCache) {
            if (SyncGuard.isStale(store, current)) {
                return new NoteSyncResult(4);
            }
            // dirTo is non-null after the block below only when the rename succeeded, and that
            // decides whether the move is rolled back on a failed save.
            File dirFrom = null;
            File dirTo = null;
            // the note moved to another root folder: move its directory along
            if (current != null && NoteStorage.rootFolder(current.storageId) != NoteStorage.rootFolder(target.storageId)) {
                dirFrom = new File(NoteDocument.buildDirPath(current.storageId, current.noteId));
                if (new File(NoteDocument.buildNoteFilePath(current.storageId, current.noteId)).exists()) {
                    dirTo = new File(NoteDocument.buildDirPath(target.storageId, target.noteId));
                    // Any existing directory at the destination is deleted first so the rename can
                    // take its place.
                    FileUtils.delete(dirTo);
                    if (!dirFrom.renameTo(dirTo)) {
                        return new NoteSyncResult(4);
                    }
                }
            }
            if (result.hasPrimaryFile && result.hasSecondaryFile) {
                document = new NoteDocument(target.storageId, target.noteId, result.guid, null);
                document.encrypted = result.hasMeta;
                document.setEncryptedBody(result.primaryData);
                document.setExtraText(result.secondaryData);
            } else {
                document.encrypted = result.hasMeta;
                if (result.hasPrimaryFile) {
                    document.setEncryptedBody(result.primaryData);
                }
                if (result.hasSecondaryFile) {
                    document.setExtraText(result.secondaryData);
                }
            }
            if (result.hasMeta) {
                document.cipherSalt = result.metaText;
                document.fileNames = target.fileNames;
                document.linkedFiles = result.syncMeta.toArray();
            }
            document.editTime = target.editTime;
            document.saveTime = target.saveTime;
            document.title = result.title;
            document.createdAt = target.createdAt;
            document.modifiedAt = target.modifiedAt;
            document.storageId = target.storageId;
            document.category = result.guid;
            document.textScale = result.revision;
            document.indentTop = result.indentTop;
            document.gapA = result.offsetX;
            document.gapB = result.offsetY;
            document.fontStyle = result.typeCode;
            document.layoutWidth = result.layoutWidth;
            document.fontFamily = result.summary;
            document.textColor = result.tagCount;
            document.fontSize = result.fontSize;
            document.lineHeight = result.lineHeight;
            document.shareMode = result.shareMode;
            document.displayMode = result.displayMode;
            document.readOnly = result.readOnly;
            document.remark = result.remark;
            document.alignment = result.alignment;
            document.rtl = result.rtl;
            document.hasImages = result.hasImages;
            document.hasFontFile = result.hasFontFile;
            document.italic = result.viewMode;
            document.fontName = result.label;
            document.rotation = result.sortOrder;
            document.scrollY = result.level;
            HashSet<String> diskNames = new HashSet<>();
            String attachDir = NoteDocument.buildAttachDir(target.storageId, target.noteId);
            document.collectFileNames(diskNames, false, null, true);
            boolean allExist = true;
            for (String name : diskNames) {
                if (!new File(attachDir + name).exists()) {
                    allExist = false;
                }
            }
            // Files are written only when the caller asks and the reply carried at least one body;
            // a server mode of 7 is saved as 0.
            boolean persistFiles = saveFiles && (result.hasPrimaryFile || result.hasSecondaryFile);
            int mode = target.mode == 7 ? 0 : target.mode;
            if (!document.saveToStore(options, account, persistFiles, mode, allExist, result.hasPrimaryFile || result.hasSecondaryFile)) {
                // undo the directory move
                if (dirTo != null) {
                    dirTo.renameTo(dirFrom);
                }
                result = new NoteSyncResult(4);
            } else {
                // dirFrom is set whenever the root folder changed, even when no note file was
                // there to move, and its directory and store entry are then removed.
                if (dirFrom != null) {
                    FileUtils.delete(dirFrom);
                    store.takeEntry((Context) null, current.noteId, false);
                }
                // The thumbnail file and the bitmap cached under the matching thumb key are
                // removed after the new content is saved.
                new File(document.getNoteDir() + "thumbnail.jpg").delete();
                synchronized (BitmapCache.loader) {
                    BitmapCache.loader.evict("thumb" + document.pageName + "+" + document.storageId);
                }
                // The caller's current record is reused and updated in place when present, so the
                // changes show up on that object.
                result.noteInfo = current;
                if (result.noteInfo == null) {
                    result.noteInfo = new SyncTarget(target.noteId);
                }
                result.noteInfo.storageId = target.storageId;
                result.noteInfo.archive = target.archive;
                result.noteInfo.modifiedAt = target.modifiedAt;
                result.noteInfo.allFilesExist = allExist;
                result.noteInfo.fileNames = diskNames.toArray(new String[0]);
                // A new SyncEntry holding the server's modified, save and edit times is stored
                // under the note id in account.entries.
                SyncVersion version = new SyncVersion();
                SyncEntry syncEntry = new SyncEntry(version);
                account.entries.put(target.noteId, syncEntry);
                version.modifiedAt = target.modifiedAt;
                version.saveTime = target.saveTime;
                version.editTime = target.editTime;
                // For a note new on this device, both new-note counters reset to 0 once
                // newNoteTotal equals newNoteCount.
                if (current == null && account.newNoteTotal == account.newNoteCount) {
                    account.newNoteCount = 0L;
                    account.newNoteTotal = 0L;
                }
                // lastSyncTime only moves forward: it stays at 500 if target.syncTime is 400.
                if (updateLastSync && account.lastSyncTime < target.syncTime) {
                    account.lastSyncTime = target.syncTime;
                }
                // The account changes are flushed while account.dataCache is still held.
                account.flush(true);
            }
        }
        return result;
    }

    /**
     * Downloads one stored body by name and decodes it as UTF-8. Any nonzero download status gives
     * null, which both callers turn into status 3. The output buffer starts at 800 KB and grows as
     * needed.
     */
    public static String downloadText(String sessionToken, String storedToken, String noteId, String fileName, int kind, CancelCheck cancel) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(819200);
        byte[] body = buildDownloadBody(sessionToken, storedToken, noteId, fileName, kind);
        int status = Downloader.download(AppSettings.serverUrl + "/sync/download2.jsp", false, output, cancel, body, UploadBase.buffer);
        if (status == 0) {
            try {
                return output.toString("UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return null;
    }

    /**
     * Body layout: a zero byte, both tokens, the note id, the file name written with a two-byte
     * scratch buffer, then one mode byte, of which only the low 8 bits are sent.
     */
    public static byte[] buildDownloadBody(String sessionToken, String storedToken, String noteId, String fileName, int mode) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] nameBuf = new byte[2];
        try {
            body.write(0);
            FileUtils.writeString(body, sessionToken);
            FileUtils.writeString(body, storedToken);
            FileUtils.writeString(body, noteId);
            FileUtils.writeString(body, fileName, nameBuf);
            body.write(mode);
        } catch (IOException ignored) {
        }
        return body.toByteArray();
    }
}
