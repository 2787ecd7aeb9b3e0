package com.selrara.fiinote.editor.gesture2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/*
 * Canvas whose clip bounds can be reported as unbounded towards the bottom.
 */
public final class ExtendedCanvas extends Canvas {

	public boolean extendBottom;

	public ExtendedCanvas(final Bitmap b) {
		super(b);
	}

	@Override
	public boolean getClipBounds(final Rect rect) {
		// The bottom is widened only when the real clip is non-empty, so anything culled by clip
		// bounds is never skipped below the visible area.
		boolean result = super.getClipBounds(rect);
		if (extendBottom && result) {
			rect.bottom = Integer.MAX_VALUE;
			result = true;
		}
		return result;
	}

}
