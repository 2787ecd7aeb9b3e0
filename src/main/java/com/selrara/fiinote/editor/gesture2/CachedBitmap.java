package com.selrara.fiinote.editor.gesture2;

import android.graphics.Bitmap;

/**
 * A decoded or allocated bitmap with the factor it was reduced by: scale 2 means the bitmap is
 * half the asked size on each side. pageName is the page that loaded it into the cache.
 */
public final class CachedBitmap {

	public Bitmap bitmap;
	public float scale;
	public String pageName;

	CachedBitmap(final Bitmap bitmap, final float scale) {
		this.bitmap = bitmap;
		this.scale = scale;
	}
}
