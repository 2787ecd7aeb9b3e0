/*
 * Maps file extensions to MIME types through the fileassoc SQLite table, with an in-memory cache
 * in front of it. A lookup tries the cache, then the table, then a small built-in map and then the
 * platform file name map. setMimeType and removeMimeType change the cache and the table together,
 * so later lookups agree with them.
 */
package com.selrara.fiinote.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class FileAssocDb extends SQLiteOpenHelper {
	private final Context context;
	/**
	 * Holds only non-null results, keyed by the exact string passed in, so a lookup that found
	 * nothing goes back to the database on the next call.
	 */
	private HashMap<String, String> cache = new HashMap<String, String>();
	private final static HashMap<String, String> extToMime = new HashMap<String, String>();
	
	static {
		// 확장자별 대체 MIME 타입
		extToMime.put("3ga", "audio/3gpp");
		extToMime.put("aac", "audio/aac");
		extToMime.put("mpg4", "video/mp4");
		extToMime.put("mkv", "video/mkv");
	}
	
	public FileAssocDb(Context ctx) {
		super(ctx, "fileassoc_db", null, 1);
		this.context = ctx;
	}

	public String getMimeType(String ext) {
		Cursor cur = null;
		String type = cache.get(ext);
		
		if (type == null) {
			SQLiteDatabase db = getReadableDatabase();
			try {
				cur = db.query("fileassoc", new String[] {"type"}, "ext=?", new String[] {ext}, null, null, null);
				// On an empty result moveToFirst returns false and getString throws, which sends
				// an extension with no row into the fallback below.
				cur.moveToFirst();
				type = cur.getString(0);
				if (type != null)
					cache.put(ext, type);
			} catch (Exception ex) {
				// 데이터베이스에 기록이 없는 경우 대신 제공하는 map을 함 써봄
				int index = ext.lastIndexOf('.');
				if (index != -1 && index < ext.length() - 1) {
					type = extToMime.get(ext.substring(index + 1).toLowerCase());

					if (type == null) {
						// The whole lowercased input is passed, so the platform map sees a name
						// such as "movie.mp4".
						type = URLConnection.getFileNameMap().getContentTypeFor(ext.toLowerCase());
					}
				}
				
				if (type != null)
					cache.put(ext, type);
			} finally {
				if (cur != null) {
					try {
						cur.close();
					} catch (Exception ex) {}
				}
			}
		}
		
		return type;
	}
	
	public void setMimeType(String ext, String type) {
		cache.put(ext, type);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("ext", ext);
		cv.put("type", type);
		// ext is the primary key, so replace overwrites an existing row instead of adding a second
		// one.
		db.replace("fileassoc", null, cv);
	}
	
	public String[] getAllMimeTypes() {
		Cursor cur = null;
		HashSet<String> out = new HashSet<String>();
		
		// 기본적으로 추가해둬야 하는 Mime 타입
		out.add("audio/3gpp");
		out.add("video/3gpp");
		out.add("application/pdf");			// pdf 
		out.add("application/msword");		// doc
		out.add("application/vnd.ms-excel");		// xls
		out.add("application/msaccess");			// mdb
		out.add("application/vnd.ms-powerpoint");	// ppt
		out.add("application/vnd.visio");			// vsd
		out.add("image/jpeg");
		out.add("text/plain");
		
		SQLiteDatabase db = getReadableDatabase();
		try {
			// If the query fails, the default types alone are still returned, sorted.
			cur = db.query("fileassoc", new String[] {"type"}, null, null, null, null, null);
			while (cur.moveToNext()) {
				out.add(cur.getString(0));
			}
		} catch (Exception ex) {
		} finally {
			if (cur != null)
				try {
					cur.close();
				} catch (Exception e) {}
		}
		
		String[] arr = out.toArray(new String[0]);
		Arrays.sort(arr);
		return arr;
	}
	
	public void removeMimeType(String ext) {
		cache.remove(ext);
		
		SQLiteDatabase db = getWritableDatabase();
		db.delete("fileassoc", "ext=?", new String[]{ext});
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table fileassoc(ext VARCHAR(10) primary key,type VARCHAR(255))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase key_db, int old_version, int new_version) {
	}
}
