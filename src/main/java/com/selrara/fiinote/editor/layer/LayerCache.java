package com.selrara.fiinote.editor.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * One view-sized offscreen bitmap that the editor's layers draw into ahead of time. mode tells what
 * the bitmap holds (0 nothing valid; callers use 2 for the handwriting page, 3 the selection layer,
 * 4 the drag image, 7 and 8 the writing pad ink, 10 the note layer). The bitmap is made on first
 * use at the size given by resize and dropped by release.
 */
public final class LayerCache {
	private Bitmap bitmap;
	private Canvas canvas;
	private int mode;
	private int width;
	private int height;
	private int activeLayer;

	public final void resize(int width, int height) {
		if (width != this.width || height != this.height) {
			release();
			this.width = width;
			this.height = height;
		}
	}

	/** Makes the bitmap when the size is known; on low memory it stays absent. */
	public final void prepare() {
		if (bitmap == null && width > 0 && height > 0) {
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			} catch (OutOfMemoryError e) {
				bitmap = null;
				canvas = null;
			}
			mode = 0;
		}
	}

	public final void release() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		canvas = null;
		mode = 0;
	}

	public final boolean isReady() {
		prepare();
		return bitmap != null;
	}

	/** Erases the bitmap; it then holds nothing. */
	public final void clear() {
		if (bitmap != null)
			bitmap.eraseColor(Color.TRANSPARENT);
		mode = 0;
	}

	/** The canvas to draw the content of the given mode into; the bitmap holds that mode from now. */
	public final Canvas getCanvas(int mode) {
		prepare();
		this.mode = mode;
		return canvas;
	}

	public final Bitmap getBitmap() {
		prepare();
		return bitmap;
	}

	public final int getMode() {
		return mode;
	}

	/** Sets what the bitmap holds; 0 marks it stale so the next draw renders it again. */
	public final void setState(int mode) {
		this.mode = mode;
	}

	public final void setActiveLayer(int layer) {
		activeLayer = layer;
		mode = 0;
	}

	public final int getActiveLayer() {
		return activeLayer;
	}

	public final int minWidth() {
		return width;
	}

	public final int minHeight() {
		return height;
	}
}
