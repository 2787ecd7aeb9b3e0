/*
 * Draws a stroke as a chain of subclass shapes laid at fixed steps along its path. drawAlong walks
 * every contour with a PathMeasure. At each step it passes drawShape the position, a width equal
 * to the step, a height of the step times the scale for the current id, and the tangent angle plus
 * getAngleOffset. The id cycles through getScales and carries on across contours.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.StrokeElement;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Painter that lays shapes along the stroke: one every getSpacing, getSpacing wide, turned with
 * the stroke. Shape id runs through getScales, which gives each shape's height to width ratio.
 */
public abstract class ShapeBasePainter extends BasePainter {
	private final PathMeasure measure = new PathMeasure();
	private final float[] position = new float[2];
	private final float[] tangent = new float[2];

	protected ShapeBasePainter(int type) {
		super(type);
	}

	protected abstract void drawShape(Canvas canvas, int id, float x, float y, float width, float height, float angle);

	protected abstract float[] getScales();

	// Added to the stroke direction, in radians.
	protected abstract float getAngleOffset();

	@Override
	public float getSpacing(DrawElement element) {
		// The step ignores the element: density 2 gives 60, so a path 130 long gets shapes at 0,
		// 60 and 120.
		return 30 * AppSettings.density;
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		// The width is 0 because shape size comes only from the spacing.
		return new StrokeElement(type, color, 0, points, null);
	}

	private void drawAlong(Canvas canvas, Path path, float spacing) {
		float[] scales = getScales();
		measure.setPath(path, false);
		int count = 0;
		do {
			float length = measure.getLength();
			for (float distance = 0; distance <= length; distance += spacing) {
				measure.getPosTan(distance, position, tangent);
				// getScales must return at least one entry; with two entries the ids run 0, 1, 0,
				// 1.
				int id = count++ % scales.length;
				drawShape(canvas, id, position[0], position[1], spacing, spacing * scales[id], (float)Math.atan2(tangent[1], tangent[0]) + getAngleOffset());
			}
		} while (measure.nextContour());
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		CurveShape shape = (CurveShape)element;
		// Only the alpha byte of the element's color reaches the paint.
		paint.setAlpha(shape.color >>> 24);
		drawAlong(canvas, shape.path, Math.max(getSpacing(shape), 1));
	}

	@Override
	public void drawPreview(Context context, ColorRegistry registry, Canvas canvas, int width, int height, int color, int style, float strokeWidth, int alpha, Path path) {
		path.rewind();
		path.moveTo(width * 0.1f, height * 0.5f);
		// On this horizontal line the tangent angle is 0, so shapes are turned by getAngleOffset
		// alone.
		path.lineTo(width * 0.9f, height * 0.5f);
		paint.setAlpha(alpha);
		drawAlong(canvas, path, Math.max(getSpacing(new StrokeElement(type, color, 0, new float[0], path)), 1));
	}
}
