package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * Painter of text boxes (type 40): the text is laid out at the box width in box space and mapped
 * onto the page by the box matrix.
 */
public final class TextBoxPainter extends ColorConstants {
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextBoxPainter() {
		super(40);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		return new TextBox2(null);
	}

	/**
	 * Draws the box text and its border; spacing is the index into AppSettings.lineSpacings.
	 * Returns the layout, or null for a box without text.
	 */
	private Layout drawBox(Canvas canvas, TextBox2 box, boolean rtl, int spacing) {
		if (box.text == null) {
			return null;
		}
		Layout layout = box.getLayout(1.0f, rtl, spacing, textPaint);
		canvas.concat(box.matrix);
		if (box.flipped) {
			canvas.translate(-box.width, 0);
		}
		layout.draw(canvas);
		if (box.bordered) {
			borderPaint.setColor(ThemePaints.defaultColor);
			borderPaint.setStrokeWidth(AppSettings.density);
			canvas.drawRect(0, 0, box.width, box.height, borderPaint);
		}
		return layout;
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		canvas.save();
		drawBox(canvas, (TextBox2)element, rtl, mode);
		canvas.restore();
	}

	/**
	 * Draws a text box for the hint panel with the text from start to end outlined, and its
	 * bounds framed when fitToItem is set.
	 */
	public void drawItem(Canvas canvas, TextBox2 item, float zoom, boolean rtl, int spacing, boolean fitToItem, int start, int end, Path outline) {
		canvas.save();
		Layout layout = drawBox(canvas, item, rtl, spacing);
		if (layout != null && end > start && end <= item.text.length()) {
			outline.rewind();
			layout.getSelectionPath(start, end, outline);
			borderPaint.setColor(0xFF33B5E5);
			borderPaint.setStrokeWidth(2 * AppSettings.density / zoom);
			canvas.drawPath(outline, borderPaint);
		}
		canvas.restore();
		if (fitToItem) {
			borderPaint.setColor(0x8033B5E5);
			borderPaint.setStrokeWidth(AppSettings.density / zoom);
			canvas.drawRect(item.bounds, borderPaint);
		}
	}
}
