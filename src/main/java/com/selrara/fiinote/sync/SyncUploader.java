/*
 * Builds and sends note uploads to the sync server. syncUp and uploadItem each confirm that the
 * local note entry still matches the target, read the account's user name and token under the
 * account cache lock, load the note document, and encode an in-memory binary record that starts
 * with a zero byte, through writeDeltaHeader or writeUploadHeader. uploadItem always posts that
 * record to the plain endpoint. syncUp does too unless a body or paint is moved out of it, in
 * which case the record is Base64-encoded into a multipart POST to a URL from fetchUploadUrl.
 * Whenever both locks are held, account.dataCache is taken before NoteStorage.lock. In syncUp,
 * only a status of 0 rewrites the account's sync entry for the note.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.sync.SyncEntry;
import com.selrara.fiinote.storage.cloud.SyncTarget;
import com.selrara.fiinote.storage.sync.SyncVersion;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.Downloader;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

// Upload-direction sync operations. Sends one note to the server, records
// the just-sent versions in the Account cache, and encodes the note into
// the binary record the server parses.
public final class SyncUploader extends UploadBase {
    // Uploads one note, marking the content and paint parts changed since
    // base. Bodies or paints too large for the plain request are sent as
    // multipart parts instead. On success the uploaded versions are recorded
    // in the account and, if updateFlag is set, its pending version is
    // raised to base's.
    public static int syncUp(final SyncTarget target, final SyncTarget base, final byte[] buffer, final CancelCheck cancelCheck, final boolean updateFlag) {
        int status;
        // The folder resolved from storageId is used for every entry check here and is handed to
        // the cancel wrapper, which repeats the same check while the request runs.
        final NoteFolder store = NoteStorage.storeForPath(target.storageId);
        final Account account = Account.current();
        if (account == null) {
            status = 4;
        } else {
            // The record is built in memory because syncUp needs its bytes twice: raw for the
            // plain request, and Base64-encoded for the multipart data part.
            final ByteArrayOutputStream captureStream = new ByteArrayOutputStream();
            // An entry whose created time differs from target.modifiedAt means the name now
            // belongs to another note, so nothing is uploaded under it.
            synchronized (NoteStorage.lock) {
                final NoteEntry entry = store.findEntry(target.noteId);
                if (entry == null || entry.created != target.modifiedAt) {
                    return 4;
                }
            }
            // These are declared outside the lock because the send steps after the lock is
            // released still need them.
            String sessionUserId;
            String sessionKey;
            boolean contentChanged;
            boolean paintChanged;
            boolean bodyAsPart = false;
            boolean paintAsPart = false;
            String bodyText = null;
            String paintText = null;
            // Holding dataCache keeps the user name and token consistent while the record is built
            // from them.
            synchronized (account.dataCache) {
                sessionUserId = account.userName;
                sessionKey = account.getToken();
                // Returns 4 when no user name is set or isExpired reports expiry for the given
                // limit; nothing has been written to the account yet.
                if (sessionUserId == null || account.isExpired(2592000000L)) {
                    return 4;
                }
                final String requestPath = NoteDocument.buildNoteFilePath(target.storageId, target.noteId);
                final File noteFile = new File(requestPath);
                // If the file is missing, loadFromFile's result is null and the record falls back
                // to defaults: null strings, zeros, and -1 for indentTop and the gap bytes.
                NoteDocument document = NoteDocument.loadFromFile(target.storageId, target.noteId, noteFile, -1, false, false);
                // Only a file that exists but cannot be loaded is refused with 5; a missing file
                // still syncs as an empty note.
                if (document == null && noteFile.exists()) {
                    return 5;
                }
                try {
                    // Every request body here starts with a single zero byte, and fetchUploadUrl
                    // writes the same lead byte.
                    captureStream.write(0);
                    int bodyLength;
                    final int paintLength;
                    // A null or deleted base marks both parts as changed. Example: base.editTime
                    // 100, target.editTime 120 and equal saveTimes give contentChanged true and
                    // paintChanged false.
                    contentChanged = base == null || base.deleted || base.editTime != target.editTime;
                    paintChanged = base == null || base.deleted || base.saveTime != target.saveTime;
                    if (document != null) {
                        bodyText = document.getBodyText();
                    }
                    if (document != null) {
                        paintText = document.getExtraText();
                    }
                    // Lengths are String.length() values, so the 307200 limit counts UTF-16 chars,
                    // not encoded bytes.
                    bodyLength = bodyText == null ? 0 : bodyText.length();
                    // An oversized body counts as 0 in the combined test below and leaves the
                    // record. It is sent as a part only when changed; an unchanged oversized body
                    // is not sent at all, because hasContent is false.
                    if (bodyLength > 307200) {
                        bodyLength = 0;
                        bodyAsPart = contentChanged;
                    } else {
                        bodyAsPart = false;
                    }
                    // An oversized paint goes out as a part when changed, whatever the body size.
                    paintLength = paintText == null ? 0 : paintText.length();
                    if (paintLength > 307200) {
                        paintAsPart = paintChanged;
                    } else if (bodyLength + paintLength > 307200) {
                        // Together too large: move the larger changed part out of the plain request
                        if (contentChanged && (!paintChanged || bodyLength > paintLength * 2)) {
                            paintAsPart = false;
                            bodyAsPart = true;
                        } else if (paintChanged) {
                            paintAsPart = true;
                        } else {
                            // With neither part changed, nothing is written for either, so moving
                            // one out would gain nothing.
                            paintAsPart = false;
                        }
                    } else {
                        paintAsPart = false;
                    }
                    // A part that moves out is passed as null text while its changed flag is still
                    // passed, so the record keeps the flag and timestamp and the text travels
                    // separately.
                    writeDeltaHeader(captureStream, sessionUserId, sessionKey, target, base, document, buffer, bodyAsPart ? null : bodyText, contentChanged, paintAsPart ? null : paintText, paintChanged);
                    // The entry is checked again after encoding, because the note may have been
                    // replaced while the record was built.
                    synchronized (NoteStorage.lock) {
                        final NoteEntry entry = store.findEntry(target.noteId);
                        if (entry == null || entry.created != target.modifiedAt) {
                            return 4;
                        }
                    }
                } catch (final Exception ex) {
                    // Any failure while loading or encoding ends with status 4 and nothing sent.
                    ex.printStackTrace();
                    return 4;
                }
            }
            // The bytes are captured after dataCache is released, so the network calls below run
            // without holding the account lock.
            final byte[] requestData = captureStream.toByteArray();
            // The wrapper's sessionKey slot gets the user name. It cancels when the caller's check
            // fires, the account or its user name changes, the token is gone, or the entry no
            // longer matches target.modifiedAt.
            final UploadCancelCheck cancelWrapper = new UploadCancelCheck(cancelCheck, sessionUserId, store, target);
            String uploadUrl = null;
            if (bodyAsPart || paintAsPart) {
                // An upload URL is fetched only when a part must go out separately; without one,
                // the upload stops with 3.
                uploadUrl = fetchUploadUrl(sessionUserId, sessionKey, cancelWrapper, true);
                if (uploadUrl == null) {
                    return 3;
                }
            }
            // Before sending, the version about to be uploaded is appended to the note's SyncEntry
            // and flushed. A note with no entry first gets one created with a null version.
            synchronized (account.dataCache) {
                SyncEntry syncEntry = account.entries.get(target.noteId);
                if (syncEntry == null) {
                    syncEntry = new SyncEntry(null);
                    account.entries.put(target.noteId, syncEntry);
                }
                final SyncVersion version = new SyncVersion();
                version.modifiedAt = target.modifiedAt;
                version.editTime = target.editTime;
                version.saveTime = target.saveTime;
                syncEntry.add(version);
                account.flush(true);
            }
            if (!bodyAsPart && !paintAsPart) {
                // Plain path: the raw record goes to up_2.jsp, and parseResponse maps the reply
                // bytes to a status.
                status = UploadBase.parseResponse(Downloader.request(AppSettings.serverUrl + "/sync/up_2.jsp", requestData, cancelWrapper, UploadBase.buffer));
            } else {
                // Multipart path: this passes the caller's own cancelCheck rather than the
                // wrapper, so session and entry changes are not checked during this transfer.
                status = postMultipart(uploadUrl, Base64Codec.encode(requestData), bodyAsPart ? bodyText : null, paintAsPart ? paintText : null, cancelCheck);
            }
            if (status == 0) {
                // The account is read again because it may have changed during the upload; with
                // none signed in, 4 is returned even after a 0 from the server.
                final Account current = Account.current();
                if (current == null) {
                    return 4;
                }
                synchronized (current.dataCache) {
                    final SyncVersion version2 = new SyncVersion();
                    // The note's entry is replaced by a new SyncEntry holding only the uploaded
                    // version, discarding the versions appended before sending.
                    current.entries.put(target.noteId, new SyncEntry(version2));
                    version2.modifiedAt = target.modifiedAt;
                    version2.editTime = target.editTime;
                    version2.saveTime = target.saveTime;
                    // pendingVersion can only rise here. Example: pending 7 and base.baseVersion 9
                    // give 9, while a baseVersion of 5 leaves it at 7.
                    if (base != null && updateFlag && current.pendingVersion < base.baseVersion) {
                        current.pendingVersion = base.baseVersion;
                    }
                    current.flush(true);
                }
            }
            return status;
        }
        // This is reached only from the no-account branch, with status 4.
        return status;
    }

    // Uploads one note with only the requested content/paint parts, each
    // included only if it fits into the plain request.
    public static int uploadItem(final SyncTarget target, final boolean includeContent, final boolean includePaint, final byte[] buffer, final CancelCheck cancelCheck) {
        int status;
        final NoteFolder store = NoteStorage.storeForPath(target.storageId);
        final Account account = Account.current();
        if (account == null) {
            status = 4;
        } else {
            final ByteArrayOutputStream captureStream = new ByteArrayOutputStream();
            // The same ownership check as syncUp: an entry whose created time differs from
            // target.modifiedAt ends the upload with 4.
            synchronized (NoteStorage.lock) {
                final NoteEntry entry = store.findEntry(target.noteId);
                if (entry == null || entry.created != target.modifiedAt) {
                    return 4;
                }
            }
            String sessionUserId;
            String sessionKey;
            boolean hasBody = false;
            boolean hasPaint = false;
            synchronized (account.dataCache) {
                sessionUserId = account.userName;
                sessionKey = account.getToken();
                if (sessionUserId == null || account.isExpired(2592000000L)) {
                    return 4;
                }
                final String path = NoteDocument.buildNoteFilePath(target.storageId, target.noteId);
                final File noteFile = new File(path);
                final NoteDocument document = NoteDocument.loadFromFile(target.storageId, target.noteId, noteFile, -1, false, false);
                // Unlike syncUp, a missing file also returns 5, so document is non-null from here
                // on.
                if (document == null) {
                    return 5;
                }
                try {
                    captureStream.write(0);
                    String bodyText = null;
                    // Each part is included only when requested and no longer than 307200 chars;
                    // there is no multipart fallback. Example: includePaint with a paint of 400000
                    // chars leaves hasPaint false, so bit 64 stays clear and no paint is written.
                    if (includeContent && document != null) {
                        bodyText = document.getBodyText();
                        if (bodyText != null && bodyText.length() <= 307200) {
                            hasBody = includeContent;
                        }
                    }
                    String paintText = null;
                    if (includePaint && document != null) {
                        paintText = document.getExtraText();
                        if (paintText != null && paintText.length() <= 307200) {
                            hasPaint = includePaint;
                        }
                    }
                    // The text is passed even when its flag is false; writeUploadHeader writes it
                    // only when the flag is true.
                    writeUploadHeader(captureStream, sessionUserId, sessionKey, target, document, buffer, bodyText, hasBody, paintText, hasPaint);
                    // The entry is checked again under both locks, with dataCache outer, before
                    // anything is sent.
                    synchronized (NoteStorage.lock) {
                        final NoteEntry entry = store.findEntry(target.noteId);
                        if (entry == null || entry.created != target.modifiedAt) {
                            return 4;
                        }
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    return 4;
                }
            }
            // Unlike syncUp, the account's sync cache is not touched; the parsed status is
            // returned as is.
            status = UploadBase.parseResponse(Downloader.request(AppSettings.serverUrl + "/sync/up2_2.jsp", captureStream.toByteArray(), new UploadCancelCheck(cancelCheck, sessionUserId, store, target), UploadBase.buffer));
        }
        return status;
    }

    // Multipart POST used when the note body and/or paint is too large for
    // the plain request: the encoded record goes into the "data" part, large
    // body and paint into their own parts. Uses fixed-length streaming where
    // the platform supports it.
    private static int postMultipart(final String url, final String bodyData, final String content, final String paint, final CancelCheck cancelCheck) {
        // A cancellation before the connection opens returns 4 without any network traffic.
        if (cancelCheck != null && cancelCheck.isCancelled()) {
            return 4;
        }
        // Multipart framing requires CRLF line endings between headers, blank lines and parts.
        final String newLine = "\r\n";
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            final URL uploadUrl = new URL(url);
            conn = (HttpURLConnection)uploadUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            // setRequestProperty replaces an earlier value for the same key, so the multipart type
            // with its boundary is the Content-Type that is sent.
            conn.setRequestProperty("Content-Type", "text/plain");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--------------------------2slde3sdls4sd");
            // The data part is built first and turned into bytes before buildMultipart clears and
            // reuses this same builder.
            final StringBuilder sb = new StringBuilder();
            sb.append("--");
            sb.append("--------------------------2slde3sdls4sd");
            sb.append(newLine);
            sb.append("Content-Disposition:form-data; name=\"data\"" + newLine + newLine);
            sb.append(bodyData);
            sb.append(newLine);
            final byte[] partData = sb.toString().getBytes("utf-8");
            // The closing delimiter is CRLF, then "--", the boundary and "--", then CRLF.
            final byte[] partEnd = ("\r\n----------------------------2slde3sdls4sd--\r\n").getBytes("utf-8");
            byte[] partContent = null;
            byte[] partPaint = null;
            // totalLength adds the byte lengths of the optional content and paint parts, for the
            // fixed-length header.
            int totalLength = 0;
            if (content != null) {
                partContent = buildMultipart(sb, "--------------------------2slde3sdls4sd", newLine, "content", content);
                totalLength += partContent.length;
            }
            if (paint != null) {
                partPaint = buildMultipart(sb, "--------------------------2slde3sdls4sd", newLine, "paint", paint);
                totalLength += partPaint.length;
            }
            // On API 19 and later the declared length must equal exactly the bytes written below
            // (data, content, paint, end). Changing any part's bytes without updating this sum
            // would break the request.
            if (Build.VERSION.SDK_INT >= 19) {
                conn.setFixedLengthStreamingMode(partData.length + totalLength + partEnd.length);
            }
            // Getting the output stream opens the connection, so cancellation is checked again
            // before each write.
            out = conn.getOutputStream();
            if (cancelCheck != null && cancelCheck.isCancelled()) {
                conn.disconnect();
                return 4;
            }
            out.write(partData);
            if (content != null) {
                if (cancelCheck != null && cancelCheck.isCancelled()) {
                    conn.disconnect();
                    return 4;
                }
                out.write(partContent);
            }
            if (paint != null) {
                if (cancelCheck != null && cancelCheck.isCancelled()) {
                    conn.disconnect();
                    return 4;
                }
                out.write(partPaint);
            }
            out.write(partEnd);
            out.flush();
            // out is set to null after closing so the finally block does not close it a second
            // time.
            out.close();
            out = null;
            // Any status other than 200 gives 3 without reading the response body.
            if (conn.getResponseCode() != 200) {
                return 3;
            }
            in = conn.getInputStream();
            final ByteArrayOutputStream response = new ByteArrayOutputStream();
            int read;
            // The reply is read in chunks through the shared UploadBase.buffer until read returns
            // -1.
            do {
                read = in.read(UploadBase.buffer);
                if (read > 0) {
                    response.write(UploadBase.buffer, 0, read);
                }
            } while (read != -1);
            return UploadBase.parseResponse(response.toByteArray());
        } catch (final Exception ex) {
            // On any exception the connection is dropped and control falls through to return 3.
            if (conn != null) {
                conn.disconnect();
            }
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final Exception _e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception _e) {
                }
            }
        }
        return 3;
    }

    // Returns the URL for a multipart upload: fixed when the account is in
    // server mode, otherwise requested from the sync server. forNote selects
    // the note endpoint rather than the template endpoint.
    public static String fetchUploadUrl(final String user, final String secret, final CancelCheck cancelCheck, final boolean forNote) {
        String url = null;
        // With no current account the result is null, which syncUp turns into status 3.
        final Account current = Account.current();
        if (current != null) {
            if (current.serverMode) {
                // In server mode the URL is built locally and no request is made.
                url = AppSettings.serverUrl + (forNote ? "/sync/upp_2.jsp" : "/sync/uptpl2_2.jsp");
            } else {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // The request body is a zero byte, the user name, the secret, then 1 for the
                    // note endpoint or 2 for the template endpoint.
                    out.write(0);
                    FileUtils.write(out, user);
                    FileUtils.write(out, secret);
                    out.write(forNote ? 1 : 2);
                } catch (final Exception _e) {
                }
                final byte[] body = out.toByteArray();
                final byte[] server = Downloader.request(AppSettings.serverUrl + "/sync/curl2_2.jsp", body, cancelCheck, UploadBase.buffer);
                // A null or empty reply leaves url null; otherwise the reply bytes, decoded as
                // UTF-8, are the URL.
                if (server != null && server.length != 0) {
                    try {
                        url = new String(server, "UTF-8");
                    } catch (final UnsupportedEncodingException _e) {
                    }
                }
            }
        }
        return url;
    }

    // --- binary sync format emitters -----------------------------------
    //
    // writeDeltaHeader writes the record sent by syncUp (/sync/up_2.jsp),
    // relative to a base record. writeUploadHeader writes the record sent by
    // uploadItem (/sync/up2_2.jsp). Both begin with the same note metadata
    // block, followed by a tag list, a flag byte (tag state, trash, archive,
    // content/paint included, encryption), a second flag byte and the
    // optional content and paint.
    private static void writeUploadHeader(final OutputStream out, final String user,
        final String secret, final SyncTarget target, final NoteDocument document,
        final byte[] buf, final String content, final boolean hasContent,
        final String paint, final boolean hasPaint) throws IOException {
        FileUtils.write(out, user);
        FileUtils.write(out, secret);
        FileUtils.write(out, target.noteId);
        // Both time slots carry target.modifiedAt here; writeDeltaHeader puts the base's value, or
        // -1L, in the first slot.
        FileUtils.write(out, target.modifiedAt, buf);
        FileUtils.write(out, target.modifiedAt, buf);
        FileUtils.write(out, document != null ? document.title : null, buf);
        FileUtils.write(out, NoteStorage.stripFolder(target.storageId), buf);
        FileUtils.write(out, target.createdAt, buf);
        FileUtils.writeVar(out, target.mode, buf);
        FileUtils.write(out, document != null ? document.category : null);
        FileUtils.write(out, document != null ? document.textScale : 0, buf);
        // indentTop is narrowed to a short, and -1 is used when there is no document.
        FileUtils.write(out, (short)(document != null ? document.indentTop : -1), buf);
        // scrollY is offset by one, so a scrollY of -1 and a missing document both encode as 0.
        FileUtils.write(out, document != null ? document.scrollY + 1 : 0, buf);
        out.write(document != null ? document.fontStyle : 0);
        out.write(document != null ? document.italic : 0);
        FileUtils.writeVar(out, document != null ? document.layoutWidth : 0, buf);
        out.write(document != null ? document.fontSize : 0);
        FileUtils.writeVar(out, document != null ? document.textColor : 0, buf);
        FileUtils.write(out, document != null ? document.lineHeight : 0, buf);
        FileUtils.write(out, document != null ? document.fontFamily : null, buf);
        out.write(document != null ? document.alignment : 0);
        // A read-only note writes 32; otherwise displayMode is shifted left by 2 and shareMode
        // added. Example: displayMode 2 and shareMode 1 give 9.
        out.write(document != null ? (document.readOnly ? 32 : (document.displayMode << 2) + document.shareMode) : 0);
        FileUtils.write(out, document != null ? document.remark : null);
        out.write(0);
        // Masking keeps one byte, so the default of -1 is written as 255.
        out.write((document != null ? document.gapA : -1) & 0xFF);
        out.write((document != null ? document.gapB : -1) & 0xFF);
        out.write(document != null ? document.rotation : 0);
        FileUtils.write(out, document != null ? document.fontName : null, buf);
        target.metaBlock.writeTo(out, buf);
        // This overwrites target.tags on the caller's object and writes a tag count of zero with
        // no names.
        target.tags = new String[0];
        FileUtils.write(out, (short)0, buf);
        final String rootFolder = NoteStorage.rootFolder(target.storageId);
        // Bit 1 is always set here; the trash case assigns 3, which keeps bit 1 and adds 2.
        // Example: an archived, encrypted note with content gives 1|4|32|128 = 165.
        int bits = 1;
        if (rootFolder == "##trashbox/") {
            bits = 3;
        }
        if (rootFolder == "##archive/") {
            bits |= 4;
        }
        if (document != null && document.rtl) {
            bits |= 8;
        }
        if (document != null && document.hasImages) {
            bits |= 16;
        }
        if (hasContent) {
            bits |= 32;
        }
        if (hasPaint) {
            bits |= 64;
        }
        if (document != null && document.encrypted) {
            bits |= 128;
        }
        out.write(bits);
        // When bit 128 is set, the cipher salt follows the flag byte, before the second flag byte.
        if (document != null && document.encrypted) {
            FileUtils.write(out, document.cipherSalt, buf);
        }
        // Example for the second flag byte: a pinned, locked note with no other flags writes 4|8 =
        // 12.
        int flags = 0 | (target.hasPicture ? 1 : 0);
        if (target.hidden) {
            flags |= 2;
        }
        if (target.pinned) {
            flags |= 4;
        }
        if (target.locked) {
            flags |= 8;
        }
        if (target.hasAppLink) {
            flags |= 16;
        }
        if (document != null && document.hasEmbeddedObjects()) {
            flags |= 32;
        }
        if (document != null && document.hasFontFile) {
            flags |= 64;
        }
        out.write(flags);
        // Each included part is written as its timestamp followed by the text through writeVar,
        // content before paint.
        if (hasContent) {
            FileUtils.write(out, target.editTime, buf);
            FileUtils.writeVar(out, content, buf);
        }
        if (hasPaint) {
            FileUtils.write(out, target.saveTime, buf);
            FileUtils.writeVar(out, paint, buf);
        }
    }

    // Record relative to a base: carries the base's creation time, the tags
    // removed since base, and content/paint changed flags compared with base.
    // base.dirty is set when every current tag was already present in base.
    private static void writeDeltaHeader(final OutputStream out, final String user,
        final String secret, final SyncTarget target, final SyncTarget base,
        final NoteDocument document, final byte[] buf, final String content,
        final boolean hasContent, final String paint, final boolean hasPaint) throws IOException {
        FileUtils.write(out, user);
        FileUtils.write(out, secret);
        FileUtils.write(out, target.noteId);
        // The first time slot is the base's modifiedAt, or -1L when the base is missing or
        // deleted.
        FileUtils.write(out, base != null && !base.deleted ? base.modifiedAt : -1L, buf);
        FileUtils.write(out, target.modifiedAt, buf);
        FileUtils.write(out, document != null ? document.title : null, buf);
        FileUtils.write(out, NoteStorage.stripFolder(target.storageId), buf);
        FileUtils.write(out, target.createdAt, buf);
        FileUtils.writeVar(out, target.mode, buf);
        FileUtils.write(out, document != null ? document.category : null);
        FileUtils.write(out, document != null ? document.textScale : 0, buf);
        FileUtils.write(out, (short)(document != null ? document.indentTop : -1), buf);
        FileUtils.write(out, document != null ? document.scrollY + 1 : 0, buf);
        out.write(document != null ? document.fontStyle : 0);
        out.write(document != null ? document.italic : 0);
        FileUtils.writeVar(out, document != null ? document.layoutWidth : 0, buf);
        out.write(document != null ? document.fontSize : 0);
        FileUtils.writeVar(out, document != null ? document.textColor : 0, buf);
        FileUtils.write(out, document != null ? document.lineHeight : 0, buf);
        FileUtils.write(out, document != null ? document.fontFamily : null, buf);
        out.write(document != null ? document.alignment : 0);
        out.write(document != null ? (document.readOnly ? 32 : (document.displayMode << 2) + document.shareMode) : 0);
        FileUtils.write(out, document != null ? document.remark : null);
        out.write(0);
        out.write((document != null ? document.gapA : -1) & 0xFF);
        out.write((document != null ? document.gapB : -1) & 0xFF);
        out.write(document != null ? document.rotation : 0);
        FileUtils.write(out, document != null ? document.fontName : null, buf);
        target.metaBlock.writeTo(out, buf);
        // The file names gathered by collectFileNames become the tag set and are stored on
        // target.tags, replacing its previous value.
        final HashSet<String> localTags = new HashSet<String>();
        if (document != null) {
            document.collectFileNames(localTags, false, null, true);
            target.tags = localTags.toArray(new String[0]);
        } else {
            target.tags = new String[0];
        }
        // Tags removed since base are base tags missing locally. Example: base {a,b,c} and local
        // {b,d} give removed {a,c}, written as a count of 2 and then the two names.
        if (base != null && !base.deleted) {
            HashSet<String> deleted = new HashSet<String>();
            for (final String tag : base.tags) {
                if (!localTags.contains(tag)) {
                    deleted.add(tag);
                }
            }
            final String[] deletedTags = deleted.toArray(new String[0]);
            if (deletedTags != null) {
                FileUtils.write(out, (short)deletedTags.length, buf);
                for (int i = 0; i < deletedTags.length; ++i) {
                    FileUtils.write(out, deletedTags[i]);
                }
            } else {
                FileUtils.write(out, (short)0, buf);
            }
            // The set is reused to hold base's tags. base.dirty stays true only if no local tag is
            // missing from it; in the example above, d clears it.
            deleted.clear();
            base.dirty = true;
            for (final String tag : base.tags) {
                deleted.add(tag);
            }
            for (final String tag : localTags) {
                if (!deleted.contains(tag)) {
                    base.dirty = false;
                    break;
                }
            }
        } else {
            FileUtils.write(out, (short)0, buf);
        }
        final String rootFolder = NoteStorage.rootFolder(target.storageId);
        int bits = 0;
        // With a live base, bit 1 follows base.dirty; without one, it is set only when the note
        // has no tags.
        if (base != null && !base.deleted ? base.dirty : localTags.isEmpty()) {
            bits = 1;
        }
        if (rootFolder == "##trashbox/") {
            bits |= 2;
        }
        if (rootFolder == "##archive/") {
            bits |= 4;
        }
        if (document != null && document.rtl) {
            bits |= 8;
        }
        if (document != null && document.hasImages) {
            bits |= 16;
        }
        // Bits 32 and 64 are recomputed from base here, apart from hasContent and hasPaint, which
        // only decide whether the text is written.
        if (base == null || base.deleted || base.editTime != target.editTime) {
            bits |= 32;
        }
        if (base == null || base.deleted || base.saveTime != target.saveTime) {
            bits |= 64;
        }
        if (document != null && document.encrypted) {
            bits |= 128;
        }
        out.write(bits);
        // The salt appears only for encrypted notes, matching bit 128 of the flag byte above.
        if (document != null && document.encrypted) {
            FileUtils.write(out, document.cipherSalt, buf);
        }
        int flags = 0 | (target.hasPicture ? 1 : 0);
        if (target.hidden) {
            flags |= 2;
        }
        if (target.pinned) {
            flags |= 4;
        }
        if (target.locked) {
            flags |= 8;
        }
        if (target.hasAppLink) {
            flags |= 16;
        }
        if (document != null && document.hasEmbeddedObjects()) {
            flags |= 32;
        }
        if (document != null && document.hasFontFile) {
            flags |= 64;
        }
        out.write(flags);
        // Content and paint are each written as a timestamp followed by the text, and only when
        // their has-flag is true.
        if (hasContent) {
            FileUtils.write(out, target.editTime, buf);
            FileUtils.writeVar(out, content, buf);
        }
        if (hasPaint) {
            FileUtils.write(out, target.saveTime, buf);
            FileUtils.writeVar(out, paint, buf);
        }
    }

    // Builds one file part of the multipart body; the part's filename comes
    // from NoteEntry.randomKey().
    public static byte[] buildMultipart(final StringBuilder sb, final String boundary,
        final String newLine, final String name, final String data) throws UnsupportedEncodingException {
        // The builder is shared with postMultipart and cleared here, so any text it held must
        // already have been converted to bytes.
        sb.setLength(0);
        sb.append("--");
        sb.append(boundary);
        sb.append(newLine);
        // Each file part gets its own filename from NoteEntry.randomKey().
        sb.append("Content-Disposition:form-data; name=\"" + name + "\"; filename=\""
            + NoteEntry.randomKey() + "\"" + newLine);
        sb.append("Content-Type:application/octet-stream" + newLine + newLine);
        sb.append(data);
        // The part ends right after the data with no trailing CRLF; the next part or the closing
        // delimiter follows directly.
        return sb.toString().getBytes("utf-8");
    }
}
