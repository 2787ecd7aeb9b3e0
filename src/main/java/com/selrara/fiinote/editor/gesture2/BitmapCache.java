package com.selrara.fiinote.editor.gesture2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Decodes, allocates and saves images, and keeps the decoded attachment images in memory keyed by
 * the path their element stores. Bitmaps of the cache are recycled when they are evicted, so they
 * are drawn while holding the loader's lock.
 */
public final class BitmapCache {

	public static final BitmapCache loader = new BitmapCache();
	// The page loader's name for the same cache
	public static final BitmapCache shared = loader;

	// Largest sample size tried
	private static final int MAX_SAMPLE = 1024;

	public final HashMap<String, CachedBitmap> entries = new HashMap<String, CachedBitmap>();

	private BitmapCache() {
	}

	/**
	 * Allocates a width x height bitmap, halving it while it is over maxPixels (0: what the memory
	 * limit allows) or the allocation fails. config 1 asks for RGB_565. Null when nothing fits.
	 */
	public static CachedBitmap acquire(final int width, final int height, final int config, final int maxPixels) {
		final Bitmap.Config bitmapConfig = config == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		final int limit = maxPixels != 0 ? maxPixels : AppSettings.memoryLimit(Integer.MAX_VALUE) / (config == 1 ? 2 : 4);
		int sample = 1;
		while ((long) (width / sample) * (height / sample) > limit && width / sample > 1 && height / sample > 1) {
			sample *= 2;
		}
		while (width / sample > 0 && height / sample > 0) {
			try {
				return new CachedBitmap(Bitmap.createBitmap(width / sample, height / sample, bitmapConfig), sample);
			} catch (OutOfMemoryError e) {
				loader.trim(null);
				sample *= 2;
			}
		}
		return null;
	}

	public static CachedBitmap acquire(final int width, final int height, final int config) {
		return acquire(width, height, config, 0);
	}

	/**
	 * Decodes file with a sample size of at least sampleSize, raised until the larger side is at
	 * most maxDim and the bitmap takes at most maxBytes. Null when the file does not decode.
	 */
	public static CachedBitmap decode(final File file, final int maxDim, final int maxBytes, final int sampleSize) {
		final BitmapFactory.Options options = readBounds(file);
		if (options == null) {
			return null;
		}
		int sample = Math.max(sampleSize, 1);
		while (sample < MAX_SAMPLE && (Math.max(options.outWidth, options.outHeight) / sample > maxDim
				|| (long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > maxBytes)) {
			sample *= 2;
		}
		return decodeSampled(file, sample);
	}

	/**
	 * Decodes file for a thumbnail: the sample size grows from sampleSize while the shorter side
	 * stays at least minSize and the larger side is over maxDim or the next halving still keeps it.
	 */
	public static CachedBitmap decodeFile(final File file, final int maxDim, final int minSize, final int sampleSize) {
		final BitmapFactory.Options options = readBounds(file);
		if (options == null) {
			return null;
		}
		int sample = Math.max(sampleSize, 1);
		while (sample < MAX_SAMPLE && (Math.max(options.outWidth, options.outHeight) / sample > maxDim
				|| minSize > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSize)) {
			sample *= 2;
		}
		return decodeSampled(file, sample);
	}

	private static BitmapFactory.Options readBounds(final File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return options;
	}

	private static CachedBitmap decodeSampled(final File file, int sample) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		for (int tries = 0; tries < 4; tries++) {
			options.inSampleSize = sample;
			try {
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				return bitmap == null ? null : new CachedBitmap(bitmap, sample);
			} catch (OutOfMemoryError e) {
				loader.trim(null);
				sample *= 2;
			}
		}
		return null;
	}

	/** Writes bitmap to file as format; null means JPEG. False when writing failed. */
	public static boolean saveBitmap(final Bitmap bitmap, final File file, final Bitmap.CompressFormat format) {
		FileOutputStream out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			final boolean ok = bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 90, out);
			out.close();
			out = null;
			return ok;
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** A fresh decode of the image at path, owned by the caller; null when there is none. */
	public static CachedBitmap getCached(final String path) {
		return decode(new File(path), Integer.MAX_VALUE, AppSettings.memoryLimit(Integer.MAX_VALUE), 1);
	}

	/** The cached image of file, stored under its name; decoded and cached when missing. */
	public final CachedBitmap load(final File file, final int maxDim, final int maxBytes, final String pageName) {
		return load(file.getAbsolutePath(), maxDim, maxBytes, pageName, file.getName());
	}

	/** The image cached under key; otherwise path is decoded and cached under key. */
	public final CachedBitmap load(final String path, final int maxDim, final int maxBytes, final String pageName, final String key) {
		CachedBitmap cached = entries.get(key);
		if (cached != null && !cached.bitmap.isRecycled()) {
			return cached;
		}
		cached = decode(new File(path), maxDim, maxBytes, 1);
		if (cached != null) {
			put(key, cached, pageName);
		}
		return cached;
	}

	/**
	 * Saves the image that a picker or camera returned in data (its uri, or the small bitmap in
	 * the "data" extra) to path and decodes it. The result is cached under key unless key is null,
	 * in which case the caller owns it. Null when there was no image.
	 */
	public final CachedBitmap load(final Context context, final Intent data, final String path, final String key) {
		if (data == null) {
			return null;
		}
		final File file = new File(path);
		final Uri uri = data.getData();
		if (uri != null) {
			if (!FileUtils.saveFromIntent(context, file, data)) {
				return null;
			}
		} else {
			final Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
			if (!(extra instanceof Bitmap) || !saveBitmap((Bitmap) extra, file, null)) {
				return null;
			}
		}
		final CachedBitmap cached = decode(file, Integer.MAX_VALUE, AppSettings.memoryLimit(Integer.MAX_VALUE), 1);
		if (cached != null && key != null) {
			put(key, cached, null);
		}
		return cached;
	}

	/** Copies stream to path, decodes the file and caches it under key. */
	public final CachedBitmap loadStream(final InputStream stream, final String path, final String key) {
		final File file = new File(path);
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
		} catch (Exception e) {
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		final CachedBitmap cached = decode(file, Integer.MAX_VALUE, AppSettings.memoryLimit(Integer.MAX_VALUE), 1);
		if (cached == null) {
			file.delete();
			return null;
		}
		put(key, cached, null);
		return cached;
	}

	/**
	 * Writes bitmap to path and caches it under key with the given scale. Returns the cache entry,
	 * or null when writing failed.
	 */
	public final CachedBitmap save(final Bitmap bitmap, final String path, final float scale, final String pageName,
			final String key, final Bitmap.CompressFormat format) {
		if (!saveBitmap(bitmap, new File(path), format)) {
			return null;
		}
		final CachedBitmap cached = new CachedBitmap(bitmap, scale);
		put(key, cached, pageName);
		return cached;
	}

	/**
	 * The image cached under path (the key a span's getImagePath names, as the viewer shows it),
	 * otherwise decoded from path within the memory limit, for reading its pixels.
	 */
	public final Bitmap loadBitmap(final String path) {
		final CachedBitmap cached = entries.containsKey(path) ? entries.get(path) : decode(new File(path), Integer.MAX_VALUE, AppSettings.memoryLimit(Integer.MAX_VALUE), 1);
		return cached == null ? null : cached.bitmap;
	}

	private void put(final String key, final CachedBitmap cached, final String pageName) {
		cached.pageName = pageName;
		final CachedBitmap old = entries.put(key, cached);
		if (old != null && old.bitmap != cached.bitmap) {
			old.bitmap.recycle();
		}
	}

	public final int count() {
		return entries.size();
	}

	/** Recycles and drops every image not loaded for pageName; null drops them all. */
	public final void trim(final String pageName) {
		final Iterator<CachedBitmap> it = entries.values().iterator();
		while (it.hasNext()) {
			final CachedBitmap cached = it.next();
			if (pageName == null || !pageName.equals(cached.pageName)) {
				cached.bitmap.recycle();
				it.remove();
			}
		}
	}

	/**
	 * Recycles and drops up to count images that belong neither to pageName nor to keepPage.
	 * True when count images were dropped.
	 */
	public final boolean evict(final String pageName, final int count, final String keepPage) {
		int dropped = 0;
		final Iterator<CachedBitmap> it = entries.values().iterator();
		while (dropped < count && it.hasNext()) {
			final CachedBitmap cached = it.next();
			if (cached.pageName == null || !cached.pageName.equals(pageName) && !cached.pageName.equals(keepPage)) {
				cached.bitmap.recycle();
				it.remove();
				dropped++;
			}
		}
		return dropped == count;
	}

	/** Drops the image cached under key, whose file has changed. */
	public final void evict(final String key) {
		final CachedBitmap cached = entries.remove(key);
		if (cached != null) {
			cached.bitmap.recycle();
		}
	}
}
