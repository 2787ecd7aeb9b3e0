/*
 * Base painter for path-based elements. It strokes a CurveShape's path and builds that path from
 * touch input. beginStroke resets the shared cursor fields (last point and last midpoint). Each
 * addQuad then curves from the previous midpoint through the last point to the new midpoint, grows
 * the shape's bounds and the dirty rectangle, and can draw just that new piece. Because the cursor
 * lives in the painter, one stroke must run from beginStroke to its end before another starts.
 * Outline, highlight and selection overlays reuse the same path with their own preset paints.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

/**
 * Painter of path elements. By default the element's path is stroked with its color and width;
 * touch input adds points and grows the path with curves through their midpoints.
 */
public abstract class BasePainter extends ColorItem {
	/**
	 * Images whose frame alpha is at or below this get no shadow.
	 */
	public static int threshold = 16;
	// Guards the bitmaps the painters share between registries.
	protected static final Object lock = new Object();

	/**
	 * strokePaint, outlinePaint and overlayPaint are set up once in the constructor and serve
	 * drawOutline, drawHighlight and drawSelected; linePaint is reconfigured on each setupPaint or
	 * drawPreview call.
	 */
	protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Matrix matrix = new Matrix();
	private final Path segment = new Path();
	/**
	 * Midpoint where the last drawn curve piece ended; addQuad starts the next incremental segment
	 * there.
	 */
	private float lastMidX;
	private float lastMidY;
	/**
	 * Last raw input point; it is the control point of the next curve and the reference for
	 * dropping tiny moves.
	 */
	protected float lastX;
	protected float lastY;

	// A painter without width, arrows, dots or grid whose opacity can go down to 0.
	protected BasePainter(int type) {
		// Arguments run in the order minWidth, maxWidth, defaultWidth, defaultAlpha, pressure,
		// arrowFlag, noDots, noGrid, minAlpha.
		this(type, 0, 0, 0, 255, false, true, true, true, 0);
	}

	protected BasePainter(int type, float minWidth, float maxWidth, float defaultWidth, int defaultAlpha, boolean pressure, boolean arrowFlag, boolean noDots, boolean noGrid, int minAlpha) {
		super(type, minWidth, maxWidth, defaultWidth, defaultAlpha, pressure, arrowFlag, noDots, noGrid, minAlpha);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setColor(0x6633B5E5);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(0xFF33B5E5);
		outlinePaint.setStrokeWidth(AppSettings.density);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(0x4033B5E5);
		// Round caps and joins also turn the short on-segments of the dotted pattern into round
		// dots.
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	protected int getDefaultColor() {
		return 0xFFFFFFFF;
	}

	/**
	 * Width of the selection outline, 6 dp on screen at any zoom.
	 */
	protected final float computeStrokeWidth(float scale) {
		// At density 2 and zoom 4 this gives 3 canvas units. The canvas scale multiplies that back
		// to 12 px, which is 6 dp.
		return 6 * AppSettings.density / scale;
	}

	protected void applyShadow(CurveShape shape) {
		shadowPaint.setColor(shape.color);
		// Shadow blurs 4 dp, drops 2 dp down, and uses the theme's default colour at alpha 64.
		shadowPaint.setShadowLayer(4 * AppSettings.density, 0, 2 * AppSettings.density, FileUtils.withAlpha(64, ThemePaints.defaultColor));
	}

	/**
	 * Sets up linePaint to stroke a shape in its color and width. Dot bit 1 dashes the line, 2
	 * dots it and 4 gives long dashes.
	 */
	protected final Paint setupPaint(CurveShape shape, float scale) {
		linePaint.setColor(shape.color);
		linePaint.setStrokeWidth(shape.strokeWidth);
		linePaint.setStyle(Paint.Style.STROKE);
		// Dash lengths scale with the stroke, but never with less than 1 dp. For example, width 4
		// at density 2 uses unit 4, so bit 1 dashes 12 on and 8 off.
		float unit = Math.max(shape.strokeWidth, AppSettings.density);
		// A flags value of -1, or none of the low three bits, gives a solid line. When several
		// bits are set, bit 1 wins over 2, and 2 wins over 4.
		if (shape.flags == -1 || (shape.flags & 7) == 0) {
			linePaint.setPathEffect(null);
		} else if ((shape.flags & 1) != 0) {
			linePaint.setPathEffect(new DashPathEffect(new float[]{unit * 3, unit * 2}, 0));
		} else if ((shape.flags & 2) != 0) {
			linePaint.setPathEffect(new DashPathEffect(new float[]{unit * 0.1f, unit * 2}, 0));
		} else {
			linePaint.setPathEffect(new DashPathEffect(new float[]{unit * 6, unit * 2}, 0));
		}
		return linePaint;
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		// Every element given to this painter must be a CurveShape, or the cast throws.
		CurveShape shape = (CurveShape)element;
		canvas.drawPath(shape.path, setupPaint(shape, scale));
	}

	/**
	 * Draws the element, then tints it with the selection overlay.
	 */
	public void drawSelected(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode) {
		// The element is drawn as for the screen (export false) before the translucent overlay is
		// filled over its path.
		draw(context, registry, canvas, element, path, scale, noteDir, noteName, rtl, mode, false);
		canvas.drawPath(((CurveShape)element).path, overlayPaint);
	}

	/**
	 * Fills the shape with baseColor, which must carry no alpha bits.
	 */
	public void drawFill(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, int baseColor, float scale) {
		// Adding 0xff000000 forces full opacity only when baseColor's alpha byte is zero;
		// otherwise the addition carries into other bits.
		fillPaint.setColor(baseColor + 0xff000000);
		canvas.drawPath(((CurveShape)element).path, fillPaint);
	}

	@Override
	public void drawOutline(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale) {
		// The outline is centred on the path, so it reaches about 3 dp beyond each edge of the
		// stroke on screen at any zoom.
		strokePaint.setStrokeWidth(computeStrokeWidth(scale) + ((CurveShape)element).strokeWidth);
		canvas.drawPath(((CurveShape)element).path, strokePaint);
	}

	@Override
	public void drawHighlight(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale) {
		// A 1 dp line in canvas units, so it thins and thickens with zoom, unlike drawOutline.
		canvas.drawPath(((CurveShape)element).path, outlinePaint);
	}

	/**
	 * True when a point of the element lies within threshold of x,y.
	 */
	public boolean hitTest(Bitmap hitCacheBitmap, DrawElement element, float x, float y, int threshold, int transform) {
		CurveShape shape = (CurveShape)element;
		// PenStroke points take three array slots and other shapes take two. Only the first two of
		// each are read as x and y, and pointCount counts slots.
		int step = shape instanceof PenStroke ? 3 : 2;
		for (int i = 0; i + 1 < shape.pointCount; i += step) {
			// Widens the tolerance by the stroke's padding, so touching the edge of a thick line
			// also hits.
			if (hitTest(hitCacheBitmap, shape.points[i], shape.points[i + 1], x, y, threshold + strokePadding(shape), transform)) {
				return true;
			}
		}
		return false;
	}

	protected final boolean hitTest(Bitmap hitCacheBitmap, float cx, float cy, float x, float y, int threshold, int transform) {
		// A plain distance check with no use of the bitmap or transform. For example, point
		// (10,10) and touch (13,14) are 5 apart and hit when the threshold is 5.
		return FileUtils.hypot(x - cx, y - cy) <= threshold;
	}

	private void addPoint(CurveShape shape, float x, float y, int pressure) {
		if (shape instanceof PenStroke) {
			((PenStroke)shape).addPoint(x, y, pressure);
		} else {
			shape.addPoint(x, y);
		}
	}

	@Override
	public boolean beginStroke(DrawElement element, float x, float y, int pressure, float zoom) {
		CurveShape shape = (CurveShape)element;
		// Starts a new subpath and resets all four cursor fields to the touch point. Without this,
		// the first curve piece would start from the previous stroke's end.
		shape.path.moveTo(x, y);
		addPoint(shape, x, y, pressure);
		lastX = x;
		lastY = y;
		lastMidX = x;
		lastMidY = y;
		return true;
	}

	@Override
	public boolean addLine(DrawElement element, boolean offset, float x, float y) {
		CurveShape shape = (CurveShape)element;
		if (offset) {
			// Offset moves the point down and right by half the stroke width.
			x += shape.strokeWidth / 2;
			y += shape.strokeWidth / 2;
		}
		shape.path.lineTo(x, y);
		// Both the midpoint and the last point become the line's end, so a following addQuad piece
		// starts exactly there.
		lastMidX = x;
		lastMidY = y;
		float half = getSpacing(shape);
		// A bounds.right of -Float.MAX_VALUE marks still-empty bounds, which are set rather than
		// unioned. The box covers the segment from the previous point, widened by getSpacing on
		// every side.
		if (shape.bounds.right == -Float.MAX_VALUE) {
			shape.bounds.set(Math.min(x, lastX) - half, Math.min(y, lastY) - half, Math.max(x, lastX) + half, Math.max(y, lastY) + half);
		} else {
			shape.bounds.union(Math.min(x, lastX) - half, Math.min(y, lastY) - half, Math.max(x, lastX) + half, Math.max(y, lastY) + half);
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Adds a point with a curve to the midpoint of the last move and draws that piece on canvas.
	 * Moves under 1 dp are dropped and return false.
	 */
	@Override
	public boolean addQuad(DrawElement element, boolean continued, float x, float y, int pressure, Rect dirty, Canvas canvas, Path path, float zoom) {
		// A move is dropped only when both axes moved less than AppSettings.scale. The first point
		// of a stroke (continued false) is always taken.
		if (continued && Math.abs(lastX - x) < AppSettings.scale && Math.abs(lastY - y) < AppSettings.scale) {
			return false;
		}
		CurveShape shape = (CurveShape)element;
		float midX = (lastX + x) / 2;
		float midY = (lastY + y) / 2;
		// The raw last point is the control point and the midpoint is the end. For example, last
		// (0,0) and new (10,20) curve to (5,10), which keeps consecutive pieces joined smoothly.
		shape.path.quadTo(lastX, lastY, midX, midY);
		addPoint(shape, x, y, pressure);
		// Spacing is rounded to whole pixels, because the dirty area is an integer Rect that must
		// cover the whole stroke width.
		int half = (int)(getSpacing(shape) + 0.5f);
		int left = (int)Math.min(Math.min(lastX, midX), x) - half;
		int top = (int)Math.min(Math.min(lastY, midY), y) - half;
		int right = (int)Math.max(Math.max(lastX, midX), x) + half;
		int bottom = (int)Math.max(Math.max(lastY, midY), y) + half;
		if (shape.bounds.right == -Float.MAX_VALUE) {
			shape.bounds.set(left, top, right, bottom);
		} else {
			shape.bounds.union(left, top, right, bottom);
		}
		// An Integer.MIN_VALUE right edge marks an empty dirty rectangle. The first piece sets it,
		// and later pieces union into it until the caller resets it.
		if (dirty.right == Integer.MIN_VALUE) {
			dirty.set(left, top, right, bottom);
		} else {
			dirty.union(left, top, right, bottom);
		}
		if (canvas != null) {
			// Only the new piece, from the previous midpoint to the new one, is drawn, so the
			// canvas can be updated without redrawing the whole path.
			segment.rewind();
			segment.moveTo(lastMidX, lastMidY);
			segment.quadTo(lastX, lastY, midX, midY);
			canvas.drawPath(segment, setupPaint(shape, zoom));
		}
		// The cursor advances last, after the segment has used the old values.
		lastMidX = midX;
		lastMidY = midY;
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * A wave across the middle of the preview in the given color and width.
	 */
	@Override
	public void drawPreview(Context context, ColorRegistry registry, Canvas canvas, int width, int height, int color, int style, float strokeWidth, int alpha, Path path) {
		// The caller's path is rewound and reused. On a 100 by 50 preview the wave runs from
		// (10,30) over (50,25) to (90,20).
		path.rewind();
		path.moveTo(width * 0.1f, height * 0.6f);
		path.quadTo(width * 0.3f, height * 0.1f, width * 0.5f, height * 0.5f);
		path.quadTo(width * 0.7f, height * 0.9f, width * 0.9f, height * 0.4f);
		// Clears any dash left on the shared linePaint by setupPaint, so the preview is always a
		// solid line.
		linePaint.setPathEffect(null);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(FileUtils.withAlpha(alpha, color));
		linePaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(path, linePaint);
	}
}
