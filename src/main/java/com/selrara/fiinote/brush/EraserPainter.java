package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The eraser (type 20). Its strokes paint over the page in the registry's background color, which
 * the renderers set to the page color, or clear it when that color is transparent. A width below 0 erases whole strokes and draws nothing.
 */
public final class EraserPainter extends BasePainter {
	private static final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private final Paint hiddenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EraserPainter() {
		super(20, 5, 80, 20, 255, false, true, true, true, 255);
		hiddenPaint.setStyle(Paint.Style.STROKE);
		hiddenPaint.setColor(0x80808080);
		hiddenPaint.setPathEffect(new DashPathEffect(new float[]{4 * AppSettings.density, 4 * AppSettings.density}, 0));
	}

	@Override
	public void applyColors(Context context, ColorPickerPrefs prefs) {
		this.colorIndex = -1;
		this.color = 0;
		this.alpha = 255;
		this.paintSize = prefs.getPaintSize(20, 20);
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		return new CurveShape(20, 0, paintSize * AppSettings.scale / zoom, -1, points, true, null, false);
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		CurveShape shape = (CurveShape)element;
		Paint paint = registry.renderPaints.backgroundPaint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(shape.strokeWidth);
		// a transparent page is erased down to transparent pixels
		paint.setXfermode((paint.getColor() >>> 24) == 0 ? clearMode : null);
		canvas.drawPath(shape.path, paint);
	}

	/**
	 * Shows where a hidden eraser stroke went, as a dashed line of its width.
	 */
	public void drawUnselected(Canvas canvas, CurveShape shape) {
		hiddenPaint.setStrokeWidth(shape.strokeWidth);
		canvas.drawPath(shape.path, hiddenPaint);
	}
}
