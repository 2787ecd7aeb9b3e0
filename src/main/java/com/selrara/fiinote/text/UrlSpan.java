/*
 * Draws a picture file, scaled to the line height, in place of one object character. The file path
 * is the only stored record. getSize and draw share lineHeight and loadImage and both take the
 * loader's lock, so the width used for layout matches the drawn scale.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.File;
import java.io.IOException;

/**
 * A small picture file (an emoticon copied into the note's attachments) drawn in place of its
 * object character, as tall as the line and keeping its aspect ratio. Tag 117; the record is the
 * file path.
 */
public final class UrlSpan extends PlaceholderSpan implements FormatElement {
	/**
	 * One matrix is shared by every instance. It is only touched inside the BitmapCache.loader
	 * lock in draw.
	 */
	private static final Matrix matrix = new Matrix();
	private String url;
	private final transient int index;
	private final FontMetricsInt metrics;

	public UrlSpan(String url) {
		this.url = url;
		this.index = 0;
		this.metrics = null;
	}

	/**
	 * This constructor leaves url null until readFrom fills it. Until then getSize reserves a
	 * square and draw paints nothing.
	 */
	public UrlSpan(int index, FontMetricsInt metrics) {
		this.index = index;
		this.metrics = metrics;
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int getTag() {
		return 117;
	}

	@Override
	public final int readFrom(String dir, String fileName, int version, boolean loadAll, DataReader reader, DrawContext context,
			int[] state) throws IOException {
		url = reader.readString();
		return 1;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException {
		writer.writeString(url);
	}

	@Override
	public final FormatElement copy() {
		UrlSpan copy = new UrlSpan(index, metrics);
		copy.url = url;
		return copy;
	}

	private CachedBitmap loadImage() {
		if (url == null)
			return null;
		// This asks the shared bitmap cache for the file with no pixel cap of its own.
		return BitmapCache.loader.load(new File(url), Integer.MAX_VALUE, AppSettings.memoryLimit(Integer.MAX_VALUE), null);
	}

	private int lineHeight() {
		FontMetricsInt fm = metrics != null ? metrics : EditorDefaults.get().defaultMetrics;
		// The metrics given to the constructor are used first, then the editor defaults, then 29.2
		// density-scaled pixels.
		return fm != null ? fm.bottom - fm.top : (int) (29.2f * AppSettings.density);
	}

	@Override
	public final int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
		int height = lineHeight();
		synchronized (BitmapCache.loader) {
			CachedBitmap bitmap = loadImage();
			if (bitmap == null)
				return height;
			// The width keeps the aspect ratio at line height. For example, a 64×32 image on a
			// 40-pixel line gives 64*40/32 = 80.
			return bitmap.bitmap.getWidth() * height / bitmap.bitmap.getHeight();
		}
	}

	@Override
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// Nothing is drawn when the clip is a strip no wider than
		// AppSettings.cursorInvalidateWidth.
		if (canvas.getClipBounds(SpannedTextCodec.tempRect) && SpannedTextCodec.tempRect.width() <= AppSettings.cursorInvalidateWidth)
			return;
		int height = lineHeight();
		synchronized (BitmapCache.loader) {
			CachedBitmap bitmap = loadImage();
			if (bitmap == null)
				return;
			// For example, a 32-pixel-tall image on a 40-pixel line gives a scale of 1.25 on both
			// axes.
			float scale = (float) height / bitmap.bitmap.getHeight();
			matrix.setScale(scale, scale);
			// The picture's bottom sits on the line's bottom.
			matrix.postTranslate(x, bottom - height);
			canvas.drawBitmap(bitmap.bitmap, matrix, ThemePaints.maskPaint);
		}
	}
}
