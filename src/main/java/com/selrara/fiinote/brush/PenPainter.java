/*
 * Builds and draws handwriting elements for one pen type. createElement makes a fixed-width
 * SimpleStroke for type 0 and a PenStroke otherwise, and getSpacing gives the point spacing for
 * each. draw either strokes the element's prebuilt path or, for a pressure pen with enough points,
 * draws it segment by segment with widths from TouchInput.pressureWidth.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.canvas.element.SimpleStroke;
import com.selrara.fiinote.editor.gesture2.TouchInput;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Painter of handwriting. Type 0 makes thin strokes of fixed width (SimpleStroke); the other
 * types make pen strokes whose points carry the pressure, which widens the line where pressure
 * is on.
 */
public final class PenPainter extends BasePainter {

	public PenPainter(int type, float minWidth, float maxWidth, float defaultWidth, int defaultAlpha, boolean pressure, int minAlpha) {
		super(type, minWidth, maxWidth, defaultWidth, defaultAlpha, pressure, true, false, false, minAlpha);
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		if (type == 0) {
			return new SimpleStroke(type, FileUtils.withAlpha(alpha, color), points, null);
		}
		// The width is divided by zoom so it stays in page units: paintSize 4, scale 2 and zoom 2
		// give 4.
		return new PenStroke(type, FileUtils.withAlpha(alpha, color), paintSize * AppSettings.scale / zoom, points, null);
	}

	@Override
	public float getSpacing(DrawElement element) {
		if (element instanceof SimpleStroke) {
			return AppSettings.density + 1;
		}
		// A pressure pen doubles the inherited spacing.
		return super.getSpacing(element) * (usePressure ? 2 : 1);
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		CurveShape shape = (CurveShape)element;
		Paint paint = setupPaint(shape, scale);
		if (shape instanceof SimpleStroke) {
			paint.setStrokeWidth(2 * AppSettings.density);
			canvas.drawPath(shape.path, paint);
			return;
		}
		PenStroke stroke = (PenStroke)shape;
		// Strokes without pressure, or with fewer than six floats, are drawn as one path at the
		// paint's width.
		if (!usePressure || stroke.pointCount < 6) {
			canvas.drawPath(stroke.path, paint);
			return;
		}
		// each piece between two points gets the width of their mean pressure
		float[] p = stroke.points;
		// Points are read as x, y, pressure triples and pointCount counts floats: with pointCount
		// 9, i is 3 then 6, drawing the segments from point 0 to 1 and from 1 to 2.
		for (int i = 3; i + 2 < stroke.pointCount; i += 3) {
			// The mean pressure is capped at 3333 before it is turned into a width.
			float pressure = Math.min((p[i - 1] + p[i + 2]) / 2, 3333);
			paint.setStrokeWidth(TouchInput.pressureWidth(stroke.strokeWidth, pressure, stroke.closed, 0.0F));
			canvas.drawLine(p[i - 3], p[i - 2], p[i], p[i + 1], paint);
		}
	}
}
