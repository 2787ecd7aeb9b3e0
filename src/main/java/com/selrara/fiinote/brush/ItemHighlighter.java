package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

/**
 * Painter of the editable shapes: line (2), rectangle (3), ellipse (4) and polygon (11). Their
 * points are x,y pairs the user can drag as handles, and they may carry a label drawn inside.
 * extraStyle holds the fill color, 0 for none.
 */
public final class ItemHighlighter extends BasePainter {
	private static final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Path arrow = new Path();
	private final RectF rect = new RectF();

	public ItemHighlighter(int type) {
		super(type, 1, 30, 3, 255, false, type == 3 || type == 4, false, true, 17);
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		CurveShape shape = new CurveShape(type, FileUtils.withAlpha(alpha, color), paintSize * AppSettings.scale / zoom, flags, points, true, null, false);
		if (fill && (type == 3 || type == 4 || type == 11)) {
			shape.extraStyle = FileUtils.withAlpha(alpha / 3, color);
		}
		return shape;
	}

	private void addArrow(Path path, float fromX, float fromY, float toX, float toY, float size) {
		double angle = Math.atan2(toY - fromY, toX - fromX);
		path.moveTo((float)(toX - size * Math.cos(angle - 0.5)), (float)(toY - size * Math.sin(angle - 0.5)));
		path.lineTo(toX, toY);
		path.lineTo((float)(toX - size * Math.cos(angle + 0.5)), (float)(toY - size * Math.sin(angle + 0.5)));
	}

	/**
	 * Rectangles and ellipses are built from their two corners and mapped through the matrix;
	 * lines and polygons are built from their points. Arrow bit 8 puts an arrow at the end, 16 at
	 * the start and 32 at both.
	 */
	@Override
	public void updatePath(CurveShape shape) {
		Path path = shape.path;
		path.rewind();
		float[] p = shape.points;
		if (shape.pointCount < 4) {
			shape.bounds.setEmpty();
			return;
		}
		if (type == 3 || type == 4) {
			rect.set(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
			if (type == 3) {
				path.addRect(rect, Path.Direction.CW);
			} else {
				path.addOval(rect, Path.Direction.CW);
			}
			path.transform(shape.matrix);
			shape.updateBounds();
			return;
		}
		int n = shape.pointCount;
		if (type == 11 && shape.smooth) {
			// a closed curve through the midpoints of the edges, with the points as controls
			path.moveTo((p[n - 2] + p[0]) / 2, (p[n - 1] + p[1]) / 2);
			for (int i = 0; i < n; i += 2) {
				path.quadTo(p[i], p[i + 1], (p[i] + p[(i + 2) % n]) / 2, (p[i + 1] + p[(i + 3) % n]) / 2);
			}
			path.close();
		} else {
			path.moveTo(p[0], p[1]);
			for (int i = 2; i < n; i += 2) {
				path.lineTo(p[i], p[i + 1]);
			}
			if (type == 11) {
				path.close();
			}
		}
		if (type == 2 && shape.flags != -1) {
			float size = Math.max(shape.strokeWidth * 3, 6 * AppSettings.density);
			if ((shape.flags & 0x28) != 0) {
				addArrow(path, p[n - 4], p[n - 3], p[n - 2], p[n - 1], size);
			}
			if ((shape.flags & 0x30) != 0) {
				addArrow(path, p[2], p[3], p[0], p[1], size);
			}
		}
		shape.updateBounds();
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		CurveShape shape = (CurveShape)element;
		if ((shape.extraStyle & 0xFF000000) != 0 && type != 2) {
			fillPaint.setColor(shape.extraStyle);
			canvas.drawPath(shape.path, fillPaint);
		}
		canvas.drawPath(shape.path, setupPaint(shape, scale));
	}

	/**
	 * Draws the shape's label centered in its bounds, one line per text line.
	 */
	public static void drawHighlight(Paint paint, Canvas canvas, CurveShape shape, float scale, boolean rtl, int mode) {
		if (!shape.hasText()) {
			return;
		}
		labelPaint.set(paint);
		labelPaint.setColor(ThemePaints.defaultColor);
		labelPaint.setTextSize(18 * AppSettings.density);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		String[] lines = shape.label.text.toString().split("\n");
		float lineHeight = labelPaint.getFontSpacing();
		float y = shape.bounds.centerY() - lineHeight * lines.length / 2 - labelPaint.ascent();
		for (String line : lines) {
			canvas.drawText(line, shape.bounds.centerX(), y, labelPaint);
			y += lineHeight;
		}
	}

	/**
	 * The glow around a handle the finger holds at x,y.
	 */
	public static void drawHighlight(Canvas canvas, int x, int y, int scale) {
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(0x4033B5E5);
		canvas.drawCircle(x, y, 26 * AppSettings.density / scale, handlePaint);
	}

	/**
	 * Marks the finger that drags a text selection end.
	 */
	public static void draw(Canvas canvas, int x, int y, float zoom) {
		drawHighlight(canvas, x, y, 1);
		handlePaint.setColor(0xFF33B5E5);
		canvas.drawCircle(x, y, 8 * AppSettings.density / zoom, handlePaint);
	}

	/**
	 * A handle on each point of a selected shape, 12 dp across on screen.
	 */
	public static void drawHandles(Canvas canvas, DrawElement element, float zoom) {
		CurveShape shape = (CurveShape)element;
		float[] points = new float[shape.pointCount];
		System.arraycopy(shape.points, 0, points, 0, shape.pointCount);
		if (ColorConstants.usesMatrix(shape)) {
			shape.matrix.mapPoints(points);
		}
		float radius = 6 * AppSettings.density / zoom;
		for (int i = 0; i + 1 < points.length; i += 2) {
			handlePaint.setStyle(Paint.Style.FILL);
			handlePaint.setColor(0xFFFFFFFF);
			canvas.drawCircle(points[i], points[i + 1], radius, handlePaint);
			handlePaint.setStyle(Paint.Style.STROKE);
			handlePaint.setStrokeWidth(1.5f * AppSettings.density / zoom);
			handlePaint.setColor(0xFF33B5E5);
			canvas.drawCircle(points[i], points[i + 1], radius, handlePaint);
		}
	}
}
