/*
 * Pushes one note's sync state to the server and, when the state is pending, the parsed note
 * content and its attachment list. syncNote confirms under TemplateStore.lock that the note still
 * matches s.updatedAt, then builds a binary request with writeNoteHeader. Long texts are moved out
 * of that request into multipart parts sent by upload; otherwise the request goes to the sync
 * endpoint. Either reply is decoded by parseResponse2. Attachments named in the request are then
 * sent through FormUploader, and the account's per-note timestamp and sync fields are updated
 * under acc.dataCache.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.account.SyncState;
import com.selrara.fiinote.storage.sync.TimestampUtil;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.Downloader;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class NoteSync extends UploadBase
{
	/**
	 * mode, revision and serverTime are filled only when the reply carries no merge token.
	 */
	public int mode;
	public int revision;
	public int serverTime;
	/**
	 * Names returned alongside a merge token; syncNote drops these from the attachment upload set.
	 */
	public String[] deletedIds;
	private String mergeToken;

	/**
	 * Instances are built only by this class, as results whose status is 0 on success.
	 */
	private NoteSync(int i)
	{
		status = i;
	}

	/**
	 * Returns 0 on success, 4 when the account or store is missing, the note changed or the token
	 * is unusable, 998 when space is short, 3 on upload-URL or network failure, or a status from
	 * the reply or FormUploader.
	 */
	public static int syncNote(SyncState s, SyncState server, byte[] buf, CancelCheck cc)
	{		
		Account acc = Account.getInstance();
		if(acc == null)
			return 4;
		TemplateStore ep = TemplateStore.getInstance();
		if(ep == null)
			return 4;
		File file = null;
		String key = null;
		NoteDocument doc = null;
		synchronized(TemplateStore.lock)
		{
			NoteFileHeader hdr = ep.templates.get(s.noteId);
			if(hdr == null || hdr.timestamp != s.updatedAt)
				return 4;
			if(s.pending)
			{
				// pending is cleared first and set back only once the .note file parses, so an
				// unreadable note is sent as header-only state.
				s.pending = false;
				File dir = hdr.findNoteFile();
				file = dir;
				if(dir != null)
				{
					String id = dir.getName();
					// Drops the last five characters of the directory name to get the base name of
					// the .note file inside it.
					id = id.substring(0, id.length() - 5);
					File noteFile = new File(dir, id + ".note");
					if(noteFile.exists())
					{
						byte[] noteBytes = null;
						try
						{
							noteBytes = FileUtils.readAll(new FileInputStream(noteFile), (FileLock)null);
						}
						catch(Exception ee)
						{							
						}
						if(noteBytes != null)
						{
							try
							{
								doc = new NoteDocument(null, null, null, null);
								doc.parse(noteBytes, null, -1, false, false, false);
								key = NoteEntry.randomKey();
								s.pending = true;
							}
							catch(Exception ee)
							{
								doc = null;
								key = null;
							}
						}
					}
				}
			}
		}
		// attaches stays empty when doc is null, so file is dereferenced below only when it was
		// found.
		HashSet attaches = new HashSet();
		if(doc != null)
			doc.collectFileNames(attaches, false, null, true);
		HashMap toUpload = new HashMap();
		long total = 0;
		for(Iterator it = attaches.iterator(); it.hasNext();)
		{
			String f = (String)it.next();
			File ff = new File(file.getAbsolutePath() + "/attach/" + f);
			// Files are skipped once the running total would reach Integer.MAX_VALUE, because
			// sizes are later narrowed to int.
			if(!ff.exists() || ff.length() + total >= java.lang.Integer.MAX_VALUE)
				continue;
			String h;
			try
			{
				h = Downloader.hashFile(ff, buffer);
			}
			catch(IOException ex)
			{
				continue;
			}
			total += ff.length();
			toUpload.put(f, new UploadItem(f, ff, h, ff.length()));
		}
		// Space is checked in whole kilobytes, e.g. 3,000,000 bytes gives 2929.
		if(!acc.hasSpace((int)(total / 1024L)))
			return 998;
		String token;
		String devId;
		synchronized (acc.dataCache)
		{
			token = acc.token;
			devId = acc.getDeviceId();
			if(token == null || acc.isExpired(2592000000L))
				return 4;
		}
		boolean doUpload = false;
		boolean postsInBody = false;
		String content = null;
		String paint = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			// The request starts with one zero byte ahead of the header fields.
			baos.write(0);
			if(s.pending)
			{
				content = doc.getBodyText();
				paint = doc.getExtraText();
				// Texts that do not fit in the 300 KB request body are sent as separate multipart parts
				int l1 = content == null ? 0 : content.length();
				if(l1 > 307200)
				{
					doUpload = true;
					l1 = 0;
				}
				int l2 = paint == null ? 0 : paint.length();
				if(l2 > 307200)
				{
					postsInBody = true;
				} 
				else
				{
					// The else pairs with the inner if; e.g. body 200,000 and extra 150,000 chars
					// exceed the limit together, 200,000 is not above 300,000, so the extra text
					// goes as a part.
					if(l1 + l2 > 307200)
					if(l1 > 2 * l2)
						doUpload = true;
					else
						postsInBody = true;
				}
			}
			// A text sent as its own part is passed as null so the binary request omits it.
			writeNoteHeader(baos, token, devId, key, s, server, doc, toUpload, doUpload ? null : content, postsInBody ? null : paint, buf);
			// Building ran outside the lock, so the note is checked again before anything is sent.
			synchronized(TemplateStore.lock)
			{
				NoteFileHeader hdr = ep.templates.get(s.noteId);
				if(hdr == null || hdr.timestamp != s.updatedAt)
					return 4;
			}			
		}
		catch (IOException ioexception)
		{
		}
		byte[] uploadData = baos.toByteArray();
		// Combines the caller's check with the note-change check for the network calls below.
		CancelChecker cchecker = new CancelChecker(cc, ep, s);
		String uploadUrl = null;
		if(doUpload || postsInBody)
		{
			// An upload URL is needed only when at least one text travels as a multipart part.
			uploadUrl = SyncUploader.fetchUploadUrl(token, devId, cchecker, false);
			if(uploadUrl == null)
				return 3;
		}
		// The per-note timestamp entry is created if absent, set to s.updatedAt and flushed before
		// the request is sent.
		synchronized(acc.dataCache)
		{
			TimestampUtil ts = acc.timestamps.get(s.noteId);
			if(ts == null)
			{
				ts = new TimestampUtil(0L);
				acc.timestamps.put(s.noteId, ts);
			}
			ts.setTimestamp(s.updatedAt);
			acc.flush(true);
		}
		NoteSync result;
		if(doUpload || postsInBody)
			result = upload(uploadUrl, Base64Codec.encode(uploadData), doUpload ? content : null, postsInBody ? paint : null, cc);
		else
			result = parseResponse2(Downloader.request(AppSettings.baseUrl + "/sync/utpl2_2.jsp", uploadData, cchecker, buffer));
		if(result.status != 0)
			return result.status;
		// With attachments, a reply without a merge token updates the account's sync fields
		// directly; with one, the listed names are removed and the rest are uploaded.
		if(!toUpload.isEmpty())
		{
			if(result.mergeToken == null)
			{
				synchronized(acc.dataCache)
				{
					acc.syncMode = result.mode;
					acc.syncRevision = result.revision;
					acc.syncServerTime = result.serverTime;
					acc.dirty = true;
				}
			} 
			else
			{
				if(result.deletedIds != null)
				{
					String[] as = result.deletedIds;
					for(int i = 0; i < as.length; i++)
					{
						String s2 = as[i];
						toUpload.remove(s2);
					}
				}
				// FormUploader's result fields replace the account's sync fields only when its
				// status is 0.
				FormUploader fu = FormUploader.upload(result.mergeToken, s.noteId, key, (UploadItem[])toUpload.values().toArray(new UploadItem[toUpload.size()]), cchecker);
				if(fu.status != 0)
					return fu.status;
				synchronized (acc.dataCache)
				{
					acc.syncMode = fu.resultFlag;
					acc.syncRevision = fu.resultId;
					acc.syncServerTime = fu.resultSize;
					acc.dirty = true;
				}
			}
		}
		Account aa = Account.getInstance();
		if(aa == null)
			return 4;
		int status = result.status;
		synchronized(aa.dataCache)
		{
			aa.timestamps.put(s.noteId, new TimestampUtil(s.updatedAt));
			// maxCount only ever rises to the server state's count.
			if(server != null && aa.maxCount < server.count)
				aa.maxCount = server.count;
			aa.flush(true);
		}
		return status;		
	}

	/**
	 * Sends the encoded request plus optional content and paint parts as one multipart POST;
	 * returns status 4 on cancellation, 3 on a non-200 reply or any exception.
	 */
	private static NoteSync upload(String uploadUrl, String data, String content, String paint, CancelCheck cc)
	{
		if(cc != null && cc.isCancelled())
			return new NoteSync(4);
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection urlConn = null;

		try
		{
			urlConn = (HttpURLConnection)new URL(uploadUrl).openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("connection", "Keep-Alive");
			urlConn.setRequestProperty("Content-Type", "text/plain");
			urlConn.setRequestProperty("Charset", "UTF-8");
			// This setRequestProperty call replaces the earlier text/plain Content-Type.
			urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--------------------------2slde3sdls4sd");
			StringBuilder sb = new StringBuilder();
			sb.append("--").append("--------------------------2slde3sdls4sd").append("\r\n");
			sb.append("Content-Disposition:form-data; name=\"data\"\r\n\r\n").append(data).append("\r\n");
			int l = 0;
			byte[] b2 = sb.toString().getBytes("utf-8");
			byte[] b3 = content == null ? null : SyncUploader.buildMultipart(sb, "--------------------------2slde3sdls4sd", "\r\n", "content", content);
			if(b3 != null)
				l += b3.length;
			byte[] b4 = paint == null ? null : SyncUploader.buildMultipart(sb, "--------------------------2slde3sdls4sd", "\r\n", "paint", paint);
			if(b4 != null)
				l += b4.length;
			byte[] b5 = "\r\n----------------------------2slde3sdls4sd--\r\n".getBytes("utf-8");
			// The fixed length is the sum of all byte arrays written, so it must match exactly
			// what follows.
			if(java.lang.Integer.valueOf(Build.VERSION.SDK_INT).intValue() >= 19)
				urlConn.setFixedLengthStreamingMode(l + b5.length + b2.length);
			output = urlConn.getOutputStream();
			// Cancellation is checked before each part, dropping the connection instead of
			// finishing the body.
			if(cc != null && cc.isCancelled())
			{
				urlConn.disconnect();
				return new NoteSync(4);
			}
			output.write(b2);
			if(content != null)
			{
				if(cc != null && cc.isCancelled())
				{
					urlConn.disconnect();
					return new NoteSync(4);
				}
				output.write(b3);
			}
			if(paint != null)
			{
				if(cc != null && cc.isCancelled())
				{
					urlConn.disconnect();
					return new NoteSync(4);
				}
				output.write(b4);
			}
			output.write(b5);
			output.flush();
			output.close();
			if(urlConn.getResponseCode() == 200)
			{
				input = urlConn.getInputStream();
				ByteArrayOutputStream identity = new ByteArrayOutputStream();
				// Zero-byte reads loop again; only -1 ends the read.
				do
				{
					int b = input.read(buffer);
					if(b > 0)
						identity.write(buffer, 0, b);
					if(b == -1)
						break;
				} while(true);
				return (NoteSync)parseResponse2(identity.toByteArray());
			}
			return new NoteSync(3);
		}
		catch(Exception exec)
		{
			if(urlConn != null)
				urlConn.disconnect();
			exec.printStackTrace();
			return new NoteSync(3);
		}
		finally
		{
			if(output != null)
				try
				{
					output.close();
				}
				catch(Exception e0)
				{
				}
			if(input != null)
				try
				{
					input.close();
				}
				catch(Exception e0)
				{
				}
		}
	}

	/**
	 * Writes note fields in a fixed order that forms the wire format; reordering or skipping a
	 * write shifts every field after it.
	 */
	private static void writeNoteHeader(OutputStream os, String token, String devId, String key, SyncState s, SyncState server, NoteDocument doc, HashMap toUpload, String snapshot,
			String pkt, byte data[]) throws IOException
	{
		FileUtils.writeString(os, token);
		FileUtils.writeString(os, devId);
		FileUtils.writeString(os, s.noteId);
		// -1 marks a missing or deleted server copy.
		FileUtils.writeValue(os, server == null || server.deleted ? -1L : server.updatedAt, data);
		FileUtils.writeValue(os, s.updatedAt, data);
		FileUtils.writeValue(os, s.serial, data);
		// Bit flags: pending 1, dirty 2, encrypted 4, compressed 16, hidden 32; e.g. pending and
		// hidden give 33.
		int opt = 0;
		if(s.pending)
			opt += 1;
		if(s.dirty)
			opt += 2;
		if(s.encrypted == 1)
			opt += 4;
		if(s.compressed == 1)
			opt += 16;
		if(s.hidden == 1)
			opt += 32;
		os.write(opt);
		FileUtils.writeValue(os, s.sortKey, data);
		FileUtils.writeValue(os, (short)s.colorIndex, data);
		FileUtils.writeValue(os, s.typeCode + 1, data);
		os.write(s.kind);
		FileUtils.writeInt(os, s.timestamp, data);
		os.write(s.folderCode);		
		FileUtils.writeInt(os, s.size, data);
		FileUtils.writeValue(os, s.group, data);
		FileUtils.writeValue(os, s.parentId, data);
		// Layer and level share one byte, e.g. layer 2 and level 1 give 9, so level must stay
		// below 4 to keep the bits apart.
		opt = s.layer << 2;
		os.write(opt + s.level);
		FileUtils.writeString(os, s.label);
		os.write(0);
		os.write(s.page & 255);
		os.write(s.tab & 255);
		FileUtils.writeValue(os, s.order, data);
		if(s.pending)
		{
			FileUtils.writeString(os, key);
			FileUtils.writeValue(os, doc.title, data);
			FileUtils.writeValue(os, doc.modifiedAt, data);
			FileUtils.writeValue(os, doc.createdAt, data);
			FileUtils.writeValue(os, doc.textScale, data);
			FileUtils.writeValue(os, (short)doc.indentTop, data);
			FileUtils.writeValue(os, doc.scrollY + 1, data);
			os.write(doc.fontStyle);
			os.write(doc.italic);
			FileUtils.writeInt(os, doc.layoutWidth, data);
			os.write(doc.fontSize);
			FileUtils.writeInt(os, doc.textColor, data);
			FileUtils.writeValue(os, doc.lineHeight, data);
			FileUtils.writeValue(os, doc.fontFamily, data);
			os.write(doc.alignment);
			// Read-only forces 32; otherwise displayMode is shifted past the shareMode bits.
			opt = doc.readOnly ? 32 : (doc.displayMode << 2) + doc.shareMode;
			os.write(opt);
			FileUtils.writeString(os, doc.remark);
			os.write(0);
			os.write(doc.gapA & 255);
			os.write(doc.gapB & 255);
			os.write(doc.rotation);
			FileUtils.writeValue(os, doc.fontName, data);
			// Bit 1 means no attachments follow; 2 is right-to-left, 8 a font file.
			opt = toUpload.isEmpty() ? 1 : 0;
			if(doc.rtl)
				opt += 2;
			if(doc.hasFontFile)
				opt += 8;
			os.write(opt);
			// Null here means the text is sent as its own multipart part.
			FileUtils.writeLongString(os, snapshot, data);
			FileUtils.writeLongString(os, pkt, data);
			FileUtils.writeValue(os, (short)toUpload.size(), data);
			for(Iterator it = toUpload.values().iterator(); it.hasNext();)
			{
				UploadItem u = (UploadItem)it.next();
				FileUtils.writeString(os, u.name);
				FileUtils.writeString(os, u.hash);
				FileUtils.writeInt(os, (int)u.size, data);
			}

		}
	}

	/**
	 * Decodes a reply: a non-zero status from parseResponse is returned at once, any decoding
	 * error becomes status 3.
	 */
	private static NoteSync parseResponse2(byte res[])
	{
		int status = UploadBase.parseResponse(res);
		if(status != 0)
			return new NoteSync(status);
		NoteSync ntb = new NoteSync(status);
		byte data[] = new byte[8];
		ByteArrayInputStream bis = null;
		try
		{
			bis = new ByteArrayInputStream(res);
			// The first three bytes are skipped before the merge token.
			bis.skip(3L);
			ntb.mergeToken = FileUtils.readString(bis, data);
			// With no merge token the reply holds a mode byte and two ints; otherwise a short
			// count then that many names.
			if(ntb.mergeToken == null)
			{
				ntb.mode = bis.read();
				ntb.revision = FileUtils.readInt(bis, data);
				ntb.serverTime = FileUtils.readInt(bis, data);
			} 
			else
			{
				int cnt = FileUtils.readShort(bis, data);
				if(cnt > 0)
				{
					ntb.deletedIds = new String[cnt];
					for(int i = 0; i < cnt; i++)
						ntb.deletedIds[i] = FileUtils.readString(bis);

				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return new NoteSync(3);
		}
		finally
		{
			if(bis != null)
				try
				{
					bis.close();
				}
				catch(Exception e0)
				{
				}
		}
		return ntb;
	}
}
