package com.selrara.fiinote.editor.core.write;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.storage.AppSettings;

/**
 * The ink of one handwritten glyph run in glyph units, originalScale units to the em. data holds
 * triples of x, y (from the baseline) and pen width, between marker values above 32767: 32768
 * starts a stroke, 32769 is followed by a style word (and three values when its bit 8 is set),
 * 32770 by one value. counts holds the number of points of each stroke. unitScale turns units into
 * pixels and already includes scale.
 */
public final class StrokeData {
	public Path path;
	public final short[] data;
	public final int length;
	public final int[] counts;
	public final int count;
	public boolean erasing;
	public final int originalScale;
	public float unitScale;
	public float scale;
	public boolean selected;
	/** Advance width of the run in units. */
	public final int baseline;
	public final int textTop;
	public final int textBottom;

	public StrokeData(Path path, short[] data, int length, int[] counts, int count, boolean erasing, int originalScale,
			float unitScale, float scale, boolean selected, int baseline, int textTop, int textBottom) {
		this.path = path;
		this.data = data;
		this.length = length;
		this.counts = counts;
		this.count = count;
		this.erasing = erasing;
		this.originalScale = originalScale;
		this.unitScale = unitScale;
		this.scale = scale;
		this.selected = selected;
		this.baseline = baseline;
		this.textTop = textTop;
		this.textBottom = textBottom;
	}

	public final StrokeData copy() {
		return new StrokeData(null, data, length, counts, count, erasing, originalScale, unitScale, scale, selected, baseline, textTop, textBottom);
	}

	/**
	 * textScale is the text size as a fraction of the 22dp base size; an em of the run is then
	 * 26.28dp times textScale and scale.
	 */
	public final void setUnitScale(float textScale) {
		float unit = textScale * scale * 26.28f * AppSettings.density / originalScale;
		if (unit != unitScale) {
			unitScale = unit;
			path = null;
		}
	}

	public final void setScale(float newScale) {
		if (scale != 0)
			unitScale = unitScale / scale * newScale;
		scale = newScale;
		path = null;
	}

	public final int getWidth() {
		return (int) (baseline * unitScale + 0.5f);
	}

	public final int getTop() {
		return (int) (textTop * unitScale);
	}

	public final int getBottom() {
		return (int) (textBottom * unitScale + 0.5f);
	}

	/**
	 * The strokes as one path in pixels, with the baseline at y 0. Built once per unit scale.
	 */
	public final Path getPath() {
		if (path != null)
			return path;
		Path p = new Path();
		boolean start = true;
		for (int i = 0; i < length;) {
			int n = data[i] & 0xffff;
			if (n == 32768) {
				start = true;
				i++;
			} else if (n == 32769) {
				i += (data[i + 1] & 8) == 8 ? 5 : 2;
			} else if (n == 32770) {
				i += 2;
			} else {
				float px = data[i] * unitScale;
				float py = data[i + 1] * unitScale;
				if (start) {
					p.moveTo(px, py);
					// A stroke of one point still shows as a dot.
					p.lineTo(px + 0.1f, py);
					start = false;
				} else {
					p.lineTo(px, py);
				}
				i += 3;
			}
		}
		path = p;
		return p;
	}

	/**
	 * Pen width of the run: the widest point width given, or a twentieth of the em.
	 */
	public final float getPenWidth() {
		int width = 0;
		for (int i = 0; i < length;) {
			int n = data[i] & 0xffff;
			if (n == 32768) {
				i++;
			} else if (n == 32769) {
				i += (data[i + 1] & 8) == 8 ? 5 : 2;
			} else if (n == 32770) {
				i += 2;
			} else {
				if (data[i + 2] > width)
					width = data[i + 2];
				i += 3;
			}
		}
		if (width <= 0 || width > originalScale / 4)
			width = originalScale / 20;
		return Math.max(1f, width * unitScale);
	}

	public final void draw(Canvas canvas, float x, float y, Paint paint) {
		canvas.save();
		canvas.translate(x, y);
		canvas.drawPath(getPath(), paint);
		canvas.restore();
	}
}
