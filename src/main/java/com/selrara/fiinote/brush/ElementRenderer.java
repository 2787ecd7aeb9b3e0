package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Painter of the overlay markers: a dashed frame with a badge on its top right corner that holds
 * the marker's number, or its title when it has one. ColorRegistry holds it under its type, by
 * which DrawElement.readElement tells marker records.
 */
public final class ElementRenderer extends ColorConstants {
	private static final Paint scaledPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	ElementRenderer() {
		super(50);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFF33B5E5);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	// Markers are read by DrawElement.readElement, never created as elements.
	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		return null;
	}

	// Markers are kept apart from the elements; ElementList draws them through draw(Canvas, ...).
	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
	}

	public void draw(Canvas canvas, Marker marker, int index) {
		draw(canvas, marker, index, false);
	}

	/**
	 * index below 0 shows the marker's title instead of its number. A selected marker is tinted.
	 */
	public void draw(Canvas canvas, Marker marker, int index, boolean selected) {
		float radius = 12 * AppSettings.density;
		if (selected) {
			badgePaint.setColor(0x2033B5E5);
			canvas.drawRect(marker.rect, badgePaint);
		}
		framePaint.setStrokeWidth(1.5f * AppSettings.density);
		framePaint.setPathEffect(new DashPathEffect(new float[]{6 * AppSettings.density, 4 * AppSettings.density}, 0));
		canvas.drawRect(marker.rect, framePaint);
		String label = index < 0 ? marker.text : String.valueOf(index + 1);
		textPaint.setTextSize(14 * AppSettings.density);
		float width = Math.max(2 * radius, textPaint.measureText(label) + radius);
		badgePaint.setColor(0xFF33B5E5);
		canvas.drawRoundRect(marker.rect.right - width / 2, marker.rect.top - radius, marker.rect.right + width / 2, marker.rect.top + radius, radius, radius, badgePaint);
		canvas.drawText(label, marker.rect.right, marker.rect.top - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}

	/**
	 * The marker's frame and title on a canvas scaled by ratio, drawn at the same size on screen.
	 */
	public static void drawScaled(FiiNoteBase note, Canvas canvas, Marker marker, float ratio) {
		scaledPaint.setAntiAlias(true);
		scaledPaint.setStyle(Paint.Style.STROKE);
		scaledPaint.setColor(0xFF33B5E5);
		scaledPaint.setStrokeWidth(1.5f * AppSettings.density / ratio);
		canvas.drawRect(marker.rect, scaledPaint);
		if (marker.text != null) {
			scaledPaint.setStyle(Paint.Style.FILL);
			scaledPaint.setTextSize(14 * AppSettings.density / ratio);
			canvas.drawText(marker.text, marker.rect.left, marker.rect.top - 4 * AppSettings.density / ratio, scaledPaint);
		}
	}
}
