package com.selrara.fiinote.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A state kept in one file: subclasses turn it into bytes and back, this class reads and writes the
 * file. Every access to the state locks dataCache.
 */
public abstract class BaseState {
	public final Object dataCache = new Object();

	protected abstract void parseBytes(Context context, byte[] data) throws IOException;

	protected abstract void reset(Context context);

	/**
	 * null means an empty state, which is kept as no file at all.
	 */
	protected abstract byte[] toBytes();

	/**
	 * A missing file loads as the empty state. False when the file can't be read or parsed.
	 */
	protected final boolean load(Context context, File file) {
		synchronized (dataCache) {
			if (!file.exists()) {
				reset(context);
				return true;
			}
			try {
				byte[] data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				try {
					int n = 0;
					while (n < data.length) {
						int r = in.read(data, n, data.length - n);
						if (r < 0)
							throw new IOException();
						n += r;
					}
				} finally {
					in.close();
				}
				parseBytes(context, data);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Writes the state to dir/tempName.tmp and renames it to path, so a failed write leaves the old
	 * file whole.
	 */
	protected final boolean save(String dir, String path, String tempName) {
		synchronized (dataCache) {
			byte[] data = toBytes();
			File file = new File(path);
			if (data == null)
				return !file.exists() || file.delete();
			new File(dir).mkdirs();
			File temp = new File(dir, tempName + ".tmp");
			try {
				FileOutputStream out = new FileOutputStream(temp);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				temp.delete();
				return false;
			}
			return temp.renameTo(file);
		}
	}
}
