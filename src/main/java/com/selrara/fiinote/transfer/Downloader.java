package com.selrara.fiinote.transfer;

import com.selrara.fiinote.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * HTTP transfers for the server and downloads. A body is sent as a POST, no body makes a GET.
 * Every loop asks the cancel check, when there is one, between buffers.
 */
public final class Downloader {

	/** The content type the server gives a shared notebook backup. */
	static final String NOTEBOOK_TYPE = "application/x-fiinote-notebook";

	private static HttpURLConnection open(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(60000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType == null ? "application/octet-stream" : contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
			} finally {
				os.close();
			}
		}
		return conn;
	}

	/**
	 * Copies the response into out. Returns false when the cancel check stopped it.
	 */
	private static boolean copy(HttpURLConnection conn, OutputStream out, CancelCheck cancel, byte[] buf) throws IOException {
		InputStream is = conn.getInputStream();
		try {
			int n;
			while ((n = is.read(buf)) != -1) {
				if (cancel != null && cancel.isCancelled())
					return false;
				out.write(buf, 0, n);
			}
			return true;
		} finally {
			is.close();
		}
	}

	/**
	 * Sends body to url and returns the response, or null on any failure, an HTTP error status or
	 * a cancel.
	 */
	public static byte[] post(String url, String contentType, byte[] body, CancelCheck cancel, byte[] buf) {
		HttpURLConnection conn = null;
		try {
			if (cancel != null && cancel.isCancelled())
				return null;
			conn = open(url, contentType, body);
			if (conn.getResponseCode() / 100 != 2)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
			if (!copy(conn, out, cancel, buf))
				return null;
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static byte[] request(String url, byte[] body, CancelCheck cancel, byte[] buf) {
		return post(url, null, body, cancel, buf);
	}

	/**
	 * Streams the response of url into output; with get the body is not sent. Returns 0 when
	 * complete, 1 on a network error or HTTP error status, 2 when cancelled.
	 */
	public static int download(String url, boolean get, OutputStream output, CancelCheck cancel, byte[] body, byte[] buf) {
		HttpURLConnection conn = null;
		try {
			if (cancel != null && cancel.isCancelled())
				return 2;
			conn = open(url, null, get ? null : body);
			if (conn.getResponseCode() / 100 != 2)
				return 1;
			return copy(conn, output, cancel, buf) ? 0 : 2;
		} catch (Exception e) {
			return 1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Asks the update check page. Its reply is the newest version number on the first line and
	 * the changelog after it; an empty or unparsable reply gives null. Network errors are thrown.
	 */
	public static DownloadResult download(String url, byte[] buf) throws IOException {
		HttpURLConnection conn = open(url, null, null);
		try {
			if (conn.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + conn.getResponseCode());
			ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
			copy(conn, out, null, buf);
			String text = out.toString("UTF-8").trim();
			int eol = text.indexOf('\n');
			try {
				DownloadResult result = new DownloadResult();
				result.version = Integer.parseInt((eol == -1 ? text : text.substring(0, eol)).trim());
				result.content = eol == -1 ? "" : text.substring(eol + 1);
				return result;
			} catch (NumberFormatException e) {
				return null;
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Saves the response of url as target, through a temporary file beside it. Returns false on
	 * failure or cancel, leaving no file.
	 */
	public static boolean downloadTo(String url, File target, CancelCheck cancel, byte[] body, byte[] buf) {
		File temp = new File(target.getAbsolutePath() + ".part");
		OutputStream out = null;
		boolean ok = false;
		try {
			target.getParentFile().mkdirs();
			out = new FileOutputStream(temp);
			ok = download(url, false, out, cancel, body, buf) == 0;
			out.close();
			out = null;
			ok = ok && temp.renameTo(target);
		} catch (Exception e) {
			ok = false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
			if (!ok)
				temp.delete();
		}
		return ok;
	}

	/**
	 * Fetches a link typed by the user. A shared notebook backup comes back as kind 2 with its
	 * bytes, a web page as kind 8; anything else is saved in the import folder and classified by
	 * its name (AttachmentInfo.create). A cancel gives kind 4, a failure kind 3.
	 */
	public static AttachmentInfo fetch(String url, CancelCheck cancel, byte[] buf) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, null, null);
			if (conn.getResponseCode() / 100 != 2)
				return new AttachmentInfo(3);
			String type = conn.getContentType();
			String mime = type == null ? null : type.split(";")[0].trim().toLowerCase();
			if (NOTEBOOK_TYPE.equals(mime)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
				if (!copy(conn, out, cancel, buf))
					return new AttachmentInfo(4);
				AttachmentInfo info = new AttachmentInfo(2);
				info.data = out.toByteArray();
				info.mimeType = mime;
				return info;
			}
			if ("text/html".equals(mime))
				return new AttachmentInfo(8);
			String name = new File(conn.getURL().getPath()).getName();
			if (name.length() == 0)
				name = "download";
			File dir = new File(StoragePaths.getTempDir() + "import/");
			dir.mkdirs();
			File file = new File(dir, name);
			OutputStream out = new FileOutputStream(file);
			boolean complete;
			try {
				complete = copy(conn, out, cancel, buf);
			} finally {
				out.close();
			}
			if (!complete) {
				file.delete();
				return new AttachmentInfo(4);
			}
			AttachmentInfo info = AttachmentInfo.create(file.getAbsolutePath());
			info.mimeType = mime;
			return info;
		} catch (Exception e) {
			return new AttachmentInfo(cancel != null && cancel.isCancelled() ? 4 : 3);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The MD5 of a file's content in lower-case hex.
	 */
	public static String hashFile(File file, byte[] buf) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			int n;
			while ((n = in.read(buf)) != -1)
				md.update(buf, 0, n);
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest())
			sb.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString();
	}
}
