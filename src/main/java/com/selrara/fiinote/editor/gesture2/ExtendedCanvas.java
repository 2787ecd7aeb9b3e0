package com.selrara.fiinote.editor.gesture2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/*
 * Canvas whose clip bounds can be reported as unbounded towards the bottom.
 */
public final class ExtendedCanvas extends Canvas {

	public boolean extendBottom;
	// Reported as the clip while set, so a text layout draws only the lines inside it
	private Rect textClip;

	public ExtendedCanvas(final Bitmap b) {
		super(b);
	}

	public void setTextClip(final Rect clip) {
		textClip = clip;
	}

	@Override
	public boolean getClipBounds(final Rect rect) {
		if (textClip != null) {
			rect.set(textClip);
			return !textClip.isEmpty();
		}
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
