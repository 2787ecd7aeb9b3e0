package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.StrokeElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Painter of one element type. Each ColorRegistry holds its own painter per type, so drawing on
 * different threads never shares paints.
 */
public abstract class ColorConstants {
	// Pen style of no pen: nothing is stored for it.
	public static final int PEN_NONE = 0;
	// The eyedropper: in draw mode it is moved by the free handle instead of the finger.
	public static final int SPECIAL_TOOL = 70;
	public static final ElementRenderer markerRenderer = new ElementRenderer();

	public final int type;
	private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected ColorConstants(int type) {
		this.type = type;
	}

	/**
	 * New element of this type. A null points array leaves the geometry to readFrom.
	 */
	public abstract DrawElement createElement(int color, float[] points, float zoom);

	public abstract void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export);

	/**
	 * Selected elements are drawn with a frame around their bounds under them.
	 */
	public void drawOutline(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale) {
		Paint paint = registry.renderPaints.outlinePaint;
		paint.setStrokeWidth(2 * AppSettings.density / scale);
		canvas.drawRect(element.bounds, paint);
	}

	public void drawHighlight(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale) {
		canvas.drawRect(element.bounds, registry.renderPaints.selectionPaint);
	}

	/**
	 * Draws the element's number in a small disc at its top left corner, 12 dp across on screen.
	 */
	public void drawIndexed(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, int index, float scale) {
		float radius = 6 * AppSettings.density / scale;
		float x = element.bounds.left + radius;
		float y = element.bounds.top + radius;
		indexPaint.setStyle(Paint.Style.FILL);
		indexPaint.setColor(0xC0303030);
		canvas.drawCircle(x, y, radius, indexPaint);
		indexPaint.setColor(0xFFFFFFFF);
		indexPaint.setTextAlign(Paint.Align.CENTER);
		indexPaint.setTextSize(radius * 1.4f);
		canvas.drawText(String.valueOf(index), x, y - (indexPaint.ascent() + indexPaint.descent()) / 2, indexPaint);
	}

	/**
	 * Text carried by an element: a text box's text or a shape's label, or null.
	 */
	public static FiiSpannableStringBuilder getText(DrawElement element) {
		if (element.type == 40) {
			return ((TextBox2)element).text;
		}
		if (element instanceof CurveShape && ((CurveShape)element).hasText()) {
			return ((CurveShape)element).label.text;
		}
		return null;
	}

	/**
	 * Erasers and the stamp strokes keep their own colors.
	 */
	public static boolean isColorable(CurveShape shape) {
		return shape.type != 20 && !(shape instanceof StrokeElement);
	}

	/**
	 * Rectangles, ellipses and images keep their two corners and carry rotation in the matrix.
	 */
	public static boolean usesMatrix(CurveShape shape) {
		return shape.type == 3 || shape.type == 4 || shape.type == 9;
	}

	// Only the shapes drawn by ItemHighlighter carry a label.
	public static boolean supportsLabel(DrawElement element) {
		return ColorRegistry.ColorPickerBinder.get(element.type) instanceof ItemHighlighter;
	}

	public static boolean canRotate(DrawElement element) {
		return element.type == 40 || (element instanceof CurveShape && usesMatrix((CurveShape)element));
	}

	public static boolean hasStyleEditor(DrawElement element) {
		return element.type == 40 || (element instanceof CurveShape && supportsLabel(element));
	}
}
