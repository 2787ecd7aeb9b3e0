/*
 * Draws strokes as a row of stamps placed at equal distances along the element's path. draw and
 * drawPreview set up linePaint and pass drawAlong a spacing of at least 1 and a margin. drawAlong
 * walks each contour with a PathMeasure and calls drawAt for every stamp whose margin square meets
 * the canvas clip. Subclasses change the look by overriding drawAt, getSpacing and getMargin, and
 * the stamp id they get counts up across all contours.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.StrokeElement;
import com.selrara.fiinote.storage.AppSettings;

import java.util.Random;

/**
 * Painter of strokes made of points: drawAt stamps one point every getSpacing along the path,
 * counting the stamps from 0.
 */
public abstract class PointBasePainter extends BasePainter {
	protected static final Random random = new Random();
	/**
	 * These measure, position and clip buffers are reused by every drawAlong call of this
	 * instance.
	 */
	private final PathMeasure measure = new PathMeasure();
	private final float[] position = new float[2];
	private final Rect clip = new Rect();

	protected PointBasePainter(int type) {
		super(type);
	}

	protected PointBasePainter(int type, float minWidth, float maxWidth, float defaultWidth, int defaultAlpha, boolean pressure, boolean arrowFlag, boolean noDots, boolean noGrid, int minAlpha) {
		super(type, minWidth, maxWidth, defaultWidth, defaultAlpha, pressure, arrowFlag, noDots, noGrid, minAlpha);
	}

	/**
	 * How far a stamp reaches from its point; stamps farther than this outside the clip are
	 * skipped.
	 */
	protected float getMargin(DrawElement element) {
		return getSpacing(element);
	}

	// The whole width of the stroke.
	public float computeWidth(DrawElement element) {
		return getSpacing(element);
	}

	/**
	 * A round dot of the stroke's color and width.
	 */
	protected void drawAt(Canvas canvas, int id, float x, float y) {
		canvas.drawPoint(x, y, linePaint);
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		return new StrokeElement(type, color, paintSize * AppSettings.scale / zoom, points, null);
	}

	private void drawAlong(Canvas canvas, Path path, float spacing, float margin) {
		// When the clip bounds are empty, clipped is false and every stamp is drawn without the
		// margin test.
		boolean clipped = canvas.getClipBounds(clip);
		measure.setPath(path, false);
		int id = 0;
		do {
			float length = measure.getLength();
			// Stamps start at distance 0 and include the end: length 25 with spacing 10 puts
			// stamps at 0, 10 and 20.
			for (float distance = 0; distance <= length; distance += spacing) {
				measure.getPosTan(distance, position, null);
				if (!clipped || clip.intersects((int)(position[0] - margin), (int)(position[1] - margin), (int)(position[0] + margin), (int)(position[1] + margin))) {
					drawAt(canvas, id, position[0], position[1]);
				}
				// The id grows for skipped stamps too, so a stamp keeps the same id whatever the
				// clip.
				++id;
			}
		} while (measure.nextContour());
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		CurveShape shape = (CurveShape)element;
		setupPaint(shape, scale);
		// The floor of 1 keeps the loop advancing when getSpacing returns 0 or less.
		drawAlong(canvas, shape.path, Math.max(getSpacing(shape), 1), getMargin(shape));
	}

	@Override
	public void drawPreview(Context context, ColorRegistry registry, Canvas canvas, int width, int height, int color, int style, float strokeWidth, int alpha, Path path) {
		path.rewind();
		path.moveTo(width * 0.1f, height * 0.6f);
		path.quadTo(width * 0.3f, height * 0.1f, width * 0.5f, height * 0.5f);
		path.quadTo(width * 0.7f, height * 0.9f, width * 0.9f, height * 0.4f);
		linePaint.setPathEffect(null);
		linePaint.setColor(color);
		linePaint.setAlpha(alpha);
		linePaint.setStrokeWidth(strokeWidth);
		// The sample has no points and carries the preview path and width, so getSpacing and
		// getMargin see the preview's stroke width.
		StrokeElement sample = new StrokeElement(type, color, strokeWidth, new float[0], path);
		drawAlong(canvas, path, Math.max(getSpacing(sample), 1), getMargin(sample));
	}
}
