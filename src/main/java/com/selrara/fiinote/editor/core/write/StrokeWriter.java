package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selrara.fiinote.editor.core.write.undo.UndoManager;
import com.selrara.fiinote.editor.gesture2.TouchInput;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.text.TextRun;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The ink written on a writing pad, and its turning into glyphs. Points are kept as triples of x,
 * y and pen width in pad pixels, each stroke led by the marker 32768, the layout StrokeData reads.
 * Strokes are drawn as they are written; a stroke can be removed (by the eraser or by undo) and
 * brought back. createSpans cuts the ink into characters where it leaves a gap, and each character
 * becomes an ImageSpan holding its ink in glyph units, baseline at 0.
 */
public final class StrokeWriter {

	private static final short STROKE = (short) 32768;

	private short[] data = new short[4096];
	/** Number of shorts of data in use. */
	public int dataSize;
	private int[] starts = new int[64];
	private int[] colors = new int[64];
	private boolean[] removed = new boolean[64];
	/** Number of strokes, removed ones included. */
	public int strokeCount;

	/** Colour of the ink; the colour of the first stroke. */
	public int penColor;
	/** Horizontal bounds of the ink in pad pixels. */
	public float left = Float.MAX_VALUE, right = -Float.MAX_VALUE;
	/** The first point of the stroke being written. */
	public short firstX, firstY;
	/** The stroke being written, or the eraser track. */
	public final Path path = new Path();
	/** Distance between the points at which the eraser tests for strokes. */
	public float hitStep = 4.0F * AppSettings.density;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean erasing;
	private boolean dark;
	private float widthFactor = 1.0F;
	private short lastX, lastY;
	private float lastWidth;
	private final RectF strokeBounds = new RectF();
	private RectF[] hitBounds;

	public StrokeWriter() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	private void grow(int extra) {
		if (dataSize + extra > data.length) {
			short[] d = new short[Math.max(data.length * 2, dataSize + extra)];
			System.arraycopy(data, 0, d, 0, dataSize);
			data = d;
		}
		if (strokeCount + 1 > starts.length) {
			int n = starts.length * 2;
			int[] s = new int[n];
			System.arraycopy(starts, 0, s, 0, strokeCount);
			starts = s;
			int[] c = new int[n];
			System.arraycopy(colors, 0, c, 0, strokeCount);
			colors = c;
			boolean[] r = new boolean[n];
			System.arraycopy(removed, 0, r, 0, strokeCount);
			removed = r;
		}
	}

	private float widthOf(short pressure) {
		float base = AppSettings.get((Context) null).penWidth * AppSettings.density * widthFactor;
		float p = pressure <= 0 ? 1.0F : Math.max(0.5F, Math.min(1.6F, pressure / (float) TouchInput.NORMAL));
		return Math.max(1.0F, base * p);
	}

	private int inkColor(int color) {
		return dark && color == 0xFF000000 ? 0xFFE0E0E0 : color;
	}

	public final boolean isEmpty() {
		for (int i = 0; i < strokeCount; i++) {
			if (!removed[i]) return false;
		}
		return true;
	}

	/** True while the stroke being written is an eraser track. */
	public final boolean isErasing() {
		return erasing;
	}

	public final void clear() {
		dataSize = 0;
		strokeCount = 0;
		penColor = 0;
		left = Float.MAX_VALUE;
		right = -Float.MAX_VALUE;
		erasing = false;
		path.rewind();
		hitBounds = null;
	}

	/**
	 * Starts a stroke at x, y. An eraser stroke only tracks its path. dark draws black ink light;
	 * widthFactor scales the pen width.
	 */
	public final void beginStroke(short x, short y, short pressure, boolean eraser, int color, boolean dark, boolean smooth,
			boolean fixedWidth, float widthFactor, int overlayColor) {
		this.dark = dark;
		this.widthFactor = widthFactor;
		erasing = eraser;
		firstX = lastX = x;
		firstY = lastY = y;
		path.rewind();
		path.moveTo(x, y);
		if (eraser) return;
		grow(4);
		starts[strokeCount] = dataSize;
		colors[strokeCount] = color;
		removed[strokeCount] = false;
		if (isEmpty()) penColor = color;
		strokeCount++;
		data[dataSize++] = STROKE;
		lastWidth = fixedWidth ? widthOf((short) 0) : widthOf(pressure);
		append(x, y, lastWidth);
	}

	private void append(short x, short y, float width) {
		grow(3);
		data[dataSize++] = x;
		data[dataSize++] = y;
		data[dataSize++] = (short) Math.max(1, Math.round(width));
		if (x - width < left) left = x - width;
		if (x + width > right) right = x + width;
	}

	/**
	 * Adds a point to the stroke and draws the new segment on canvas, and on pageCanvas shifted by
	 * -scrollX (Float.MAX_VALUE: no page canvas). The segment's area is added to dirty. Returns
	 * false when the point did not move.
	 */
	public final boolean addPoint(boolean redrawAll, short x, short y, short pressure, Rect dirty, Canvas canvas, Canvas pageCanvas,
			float scrollX, boolean smooth, boolean fixedWidth, float widthFactor) {
		if (x == lastX && y == lastY) return false;
		path.lineTo(x, y);
		float width = fixedWidth ? lastWidth : widthOf(pressure);
		if (!erasing && strokeCount > 0) {
			if (smooth) width = (width + lastWidth) / 2.0F;
			append(x, y, width);
			paint.setColor(inkColor(colors[strokeCount - 1]));
			paint.setStrokeWidth(width);
			if (canvas != null) canvas.drawLine(lastX, lastY, x, y, paint);
			if (pageCanvas != null && scrollX != Float.MAX_VALUE && scrollX != -Float.MAX_VALUE)
				pageCanvas.drawLine(lastX - scrollX, lastY, x - scrollX, y, paint);
		}
		if (dirty != null) {
			int w = (int) (width + 2);
			int l = Math.min(lastX, x) - w, t = Math.min(lastY, y) - w, r = Math.max(lastX, x) + w, b = Math.max(lastY, y) + w;
			if (dirty.right == Integer.MIN_VALUE) dirty.set(l, t, r, b);
			else dirty.union(l, t, r, b);
		}
		lastX = x;
		lastY = y;
		lastWidth = width;
		return true;
	}

	/** Ends the stroke; a stroke of one point is drawn as a dot. */
	public final void endStroke(boolean redrawAll, Rect dirty, Canvas canvas, Canvas pageCanvas, float scrollX, short pressure,
			boolean smooth, boolean fixedWidth, float widthFactor) {
		if (erasing) {
			erasing = false;
			return;
		}
		if (strokeCount == 0) return;
		int start = starts[strokeCount - 1];
		if (dataSize - start == 4) {
			paint.setColor(inkColor(colors[strokeCount - 1]));
			paint.setStrokeWidth(lastWidth);
			if (canvas != null) canvas.drawPoint(lastX, lastY, paint);
			if (pageCanvas != null && scrollX != Float.MAX_VALUE && scrollX != -Float.MAX_VALUE)
				pageCanvas.drawPoint(lastX - scrollX, lastY, paint);
			if (dirty != null) {
				int w = (int) (lastWidth + 2);
				if (dirty.right == Integer.MIN_VALUE) dirty.set(lastX - w, lastY - w, lastX + w, lastY + w);
				else dirty.union(lastX - w, lastY - w, lastX + w, lastY + w);
			}
		}
	}

	/** Draws every stroke that is not removed, as addPoint drew it. */
	public final void draw(Canvas canvas, Canvas pageCanvas, float scrollX, boolean selected, float offset, boolean dark) {
		this.dark = dark;
		for (int s = 0; s < strokeCount; s++) {
			if (removed[s]) continue;
			paint.setColor(inkColor(colors[s]));
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			int i = starts[s] + 1;
			float px = data[i], py = data[i + 1];
			if (end - starts[s] == 4) {
				paint.setStrokeWidth(data[i + 2]);
				if (canvas != null) canvas.drawPoint(px + offset, py, paint);
				if (pageCanvas != null && scrollX != Float.MAX_VALUE && scrollX != -Float.MAX_VALUE) pageCanvas.drawPoint(px - scrollX, py, paint);
				continue;
			}
			for (i += 3; i < end; i += 3) {
				paint.setStrokeWidth(data[i + 2]);
				if (canvas != null) canvas.drawLine(px + offset, py, data[i] + offset, data[i + 1], paint);
				if (pageCanvas != null && scrollX != Float.MAX_VALUE && scrollX != -Float.MAX_VALUE)
					pageCanvas.drawLine(px - scrollX, py, data[i] - scrollX, data[i + 1], paint);
				px = data[i];
				py = data[i + 1];
			}
		}
	}

	/** Moves all ink by dx. */
	public final void shift(int dx) {
		for (int s = 0; s < strokeCount; s++) {
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			for (int i = starts[s] + 1; i < end; i += 3) data[i] += dx;
		}
		if (left != Float.MAX_VALUE) {
			left += dx;
			right += dx;
		}
		hitBounds = null;
	}

	private void updateBounds() {
		left = Float.MAX_VALUE;
		right = -Float.MAX_VALUE;
		for (int s = 0; s < strokeCount; s++) {
			if (removed[s]) continue;
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			for (int i = starts[s] + 1; i < end; i += 3) {
				if (data[i] - data[i + 2] < left) left = data[i] - data[i + 2];
				if (data[i] + data[i + 2] > right) right = data[i] + data[i + 2];
			}
		}
	}

	/** Removes strokes first..first + count - 1, or brings them back when removed. */
	public final void setRange(int first, int count) {
		for (int s = first; s < first + count && s < strokeCount; s++) removed[s] = !removed[s];
		updateBounds();
	}

	/** Removes the strokes at the count indices, or brings them back when removed. */
	public final void setStrokes(int[] indices, int count) {
		for (int i = 0; i < count; i++) {
			if (indices[i] >= 0 && indices[i] < strokeCount) removed[indices[i]] = !removed[indices[i]];
		}
		updateBounds();
	}

	/** Removes the count strokes at indices, recording them for undo at the pad offset. */
	public final void removeStrokes(UndoManager recorder, int offset, short[] indices, int count) {
		for (int i = 0; i < count; i++) {
			int s = indices[i];
			if (s < 0 || s >= strokeCount || removed[s]) continue;
			removed[s] = true;
			recorder.recordChars(offset, s, count);
		}
		updateBounds();
	}

	/** Works out the bounds of each stroke for hitTest; w and h are the pad size. */
	public final void prepareHitTest(int w, int h) {
		hitBounds = new RectF[strokeCount];
		for (int s = 0; s < strokeCount; s++) {
			RectF r = new RectF(data[starts[s] + 1], data[starts[s] + 2], data[starts[s] + 1], data[starts[s] + 2]);
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			for (int i = starts[s] + 1; i < end; i += 3) r.union(data[i], data[i + 1]);
			r.inset(-hitStep, -hitStep);
			hitBounds[s] = r;
		}
	}

	/** Index of a stroke that passes within hitStep of x, y, or -1. */
	public final int hitTest(float x, float y, int w, int h) {
		if (hitBounds == null || hitBounds.length != strokeCount) prepareHitTest(w, h);
		float d2 = hitStep * hitStep * 4;
		for (int s = strokeCount - 1; s >= 0; s--) {
			if (removed[s] || !hitBounds[s].contains(x, y)) continue;
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			for (int i = starts[s] + 1; i < end; i += 3) {
				float dx = data[i] - x, dy = data[i + 1] - y;
				if (dx * dx + dy * dy <= d2) return s;
			}
		}
		return -1;
	}

	/** All ink that is not removed as one path. */
	public final Path buildPath() {
		Path p = new Path();
		for (int s = 0; s < strokeCount; s++) {
			if (removed[s]) continue;
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			int i = starts[s] + 1;
			p.moveTo(data[i], data[i + 1]);
			p.lineTo(data[i] + 0.1F, data[i + 1]);
			for (i += 3; i < end; i += 3) p.lineTo(data[i], data[i + 1]);
		}
		return p;
	}

	// ---- glyphs ------------------------------------------------------------------------------

	/** Height of one em of writing on the pad, in pad pixels. */
	private static int emSize() {
		return Math.max(1, (int) (AppSettings.get((Context) null).writePadHeight * (1.0F - AppSettings.get((Context) null).topMarginRatio)));
	}

	/** y of the writing line on the pad. */
	private static int baselineY() {
		int pad = AppSettings.get((Context) null).writePadHeight;
		return (int) (pad * AppSettings.get((Context) null).topMarginRatio + emSize() * 0.8F);
	}

	/** The glyph of the strokes in list, cut at x0..x1, in glyph units with the baseline at 0. */
	private ImageSpan makeSpan(ArrayList<Integer> list, float x0, float x1) {
		int base = baselineY();
		int size = 0;
		for (int s : list) size += (s + 1 < strokeCount ? starts[s + 1] : dataSize) - starts[s];
		short[] out = new short[size];
		int[] counts = new int[list.size()];
		int n = 0, k = 0;
		int top = 0, bottom = 0;
		for (int s : list) {
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			out[n++] = STROKE;
			for (int i = starts[s] + 1; i < end; i += 3) {
				out[n++] = (short) (data[i] - x0);
				out[n++] = (short) (data[i + 1] - base);
				out[n++] = data[i + 2];
				top = Math.min(top, data[i + 1] - base);
				bottom = Math.max(bottom, data[i + 1] - base);
			}
			counts[k++] = (end - starts[s] - 1) / 3;
		}
		int em = emSize();
		StrokeData ink = new StrokeData(null, out, n, counts, k, false, em, 1.0F, 1.0F, false,
				(int) Math.max(1, x1 - x0), Math.min(top, -em * 3 / 4), Math.max(bottom, em / 4));
		TextRun run = new TextRun(-1, ink, 0, 0, 0, colors[list.get(0)], true, 0, 0, false, false, false, false);
		return new ImageSpan(run);
	}

	/**
	 * The ink as glyphs, one per character, linked through cachedSpan in reading order (right to
	 * left with rtl). Characters are cut where the ink leaves a gap of a tenth of an em.
	 */
	public final ImageSpan createSpans(int screenHeight, boolean gaps, boolean rtl, boolean single, boolean verticalSplit, boolean keepColor) {
		ArrayList<Integer> order = new ArrayList<>();
		final float[] lefts = new float[strokeCount];
		final float[] rights = new float[strokeCount];
		for (int s = 0; s < strokeCount; s++) {
			if (removed[s]) continue;
			int end = s + 1 < strokeCount ? starts[s + 1] : dataSize;
			lefts[s] = Float.MAX_VALUE;
			rights[s] = -Float.MAX_VALUE;
			for (int i = starts[s] + 1; i < end; i += 3) {
				lefts[s] = Math.min(lefts[s], data[i] - data[i + 2] / 2.0F);
				rights[s] = Math.max(rights[s], data[i] + data[i + 2] / 2.0F);
			}
			order.add(s);
		}
		if (order.isEmpty()) return null;
		if (single) return makeSpan(order, left, right);
		order.sort((a, b) -> Float.compare(lefts[a], lefts[b]));
		float gap = emSize() / 10.0F;
		ImageSpan first = null, last = null;
		ArrayList<Integer> group = new ArrayList<>();
		float g0 = 0, g1 = 0;
		for (int idx = 0; idx <= order.size(); idx++) {
			int s = idx < order.size() ? order.get(idx) : -1;
			if (s == -1 || (!group.isEmpty() && lefts[s] > g1 + gap)) {
				ImageSpan span = makeSpan(group, g0, g1);
				if (rtl) {
					span.cachedSpan = first;
					first = span;
				} else {
					if (last != null) last.cachedSpan = span;
					else first = span;
					last = span;
				}
				group = new ArrayList<>();
			}
			if (s == -1) break;
			if (group.isEmpty()) {
				g0 = lefts[s];
				g1 = rights[s];
			} else g1 = Math.max(g1, rights[s]);
			group.add(s);
		}
		return first;
	}

	/** All the ink as a single glyph. */
	public final ImageSpan toSpan() {
		return createSpans(0, false, false, true, false, false);
	}

	/**
	 * Puts the ink of run back on the pad, its left edge at x (its right edge with rtl); left and
	 * right then bound it.
	 */
	public final void load(TextRun run, int x, boolean rtl) {
		StrokeData ink = run.strokes;
		float scale = emSize() / (float) ink.originalScale;
		int width = (int) (ink.baseline * scale);
		int x0 = rtl ? x - width : x;
		int base = baselineY();
		int i = 0;
		while (i < ink.length) {
			int v = ink.data[i] & 0xffff;
			if (v == 32768) {
				grow(4);
				starts[strokeCount] = dataSize;
				colors[strokeCount] = run.color;
				removed[strokeCount] = false;
				strokeCount++;
				data[dataSize++] = STROKE;
				i++;
			} else if (v == 32769) {
				i += (ink.data[i + 1] & 8) == 8 ? 5 : 2;
			} else if (v == 32770) {
				i += 2;
			} else {
				append((short) (x0 + ink.data[i] * scale), (short) (base + ink.data[i + 1] * scale), Math.max(1, ink.data[i + 2] * scale));
				i += 3;
			}
		}
		left = x0;
		right = x0 + width;
		if (penColor == 0) penColor = run.color;
	}

	/** Puts one large glyph back on the pad, centred in width × height. */
	public final void loadSingle(TextRun run, int width, int height) {
		StrokeData ink = run.strokes;
		float scale = emSize() / (float) ink.originalScale;
		load(run, (int) ((width - ink.baseline * scale) / 2), false);
	}

	private static void collect(TextRun run, int x, boolean rtl, float scale, LinkedList<InkStroke> strokes, Rect bounds) {
		StrokeData ink = run.strokes;
		int width = (int) (ink.baseline * scale);
		int x0 = rtl ? x - width : x;
		int base = baselineY();
		int[] xs = null, ys = null;
		int n = 0;
		int i = 0;
		while (i <= ink.length) {
			int v = i < ink.length ? ink.data[i] & 0xffff : 32768;
			if (v == 32768) {
				if (xs != null && n > 0) strokes.add(new InkStroke(xs, ys, n));
				xs = new int[ink.length / 3 + 1];
				ys = new int[ink.length / 3 + 1];
				n = 0;
				i++;
			} else if (v == 32769) {
				i += (ink.data[i + 1] & 8) == 8 ? 5 : 2;
			} else if (v == 32770) {
				i += 2;
			} else {
				xs[n] = (int) (x0 + ink.data[i] * scale);
				ys[n] = (int) (base + ink.data[i + 1] * scale);
				bounds.union(xs[n], ys[n]);
				n++;
				i += 3;
			}
		}
		bounds.union(x0, base);
		bounds.union(x0 + width, base);
	}

	/** The strokes of run as they would lie on the pad at x, for recognition; bounds grows. */
	public static void collectInk(TextRun run, int x, boolean rtl, LinkedList<InkStroke> strokes, Rect bounds) {
		collect(run, x, rtl, emSize() / (float) run.strokes.originalScale, strokes, bounds);
	}

	/** The strokes of one large glyph centred in width × height, for recognition. */
	public static void collectSingleInk(TextRun run, int width, int height, LinkedList<InkStroke> strokes, Rect bounds) {
		float scale = emSize() / (float) run.strokes.originalScale;
		collect(run, (int) ((width - run.strokes.baseline * scale) / 2), false, scale, strokes, bounds);
	}
}
