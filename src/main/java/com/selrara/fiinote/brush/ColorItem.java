package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;

/**
 * A painter the user picks as a pen: it carries the pen settings read from ColorPickerPrefs
 * (color, opacity, width, fill, grid and dot/arrow style) and builds elements from touch input.
 */
public abstract class ColorItem extends ColorConstants {
	public final float minWidth;
	public final float maxWidth;
	private final float defaultWidth;
	private final int defaultAlpha;
	protected final boolean usePressure;
	// true when the pen has no arrow ends
	public final boolean arrowFlag;
	private final boolean noDots;
	private final boolean noGrid;
	/**
	 * Alpha never goes below this; 255 means the opacity cannot be changed.
	 */
	public final int minAlpha;

	public int colorIndex;
	public int color;
	public int alpha;
	public float paintSize;
	public boolean fill;
	// 0 no grid, above 0 grid on, -1 the pen has none
	public int lineStyle;
	// dot and arrow bits, -1 the pen has none
	public int flags;

	protected ColorItem(int type, float minWidth, float maxWidth, float defaultWidth, int defaultAlpha, boolean pressure, boolean arrowFlag, boolean noDots, boolean noGrid, int minAlpha) {
		super(type);
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.defaultWidth = defaultWidth;
		this.defaultAlpha = defaultAlpha;
		this.usePressure = pressure;
		this.arrowFlag = arrowFlag;
		this.noDots = noDots;
		this.noGrid = noGrid;
		this.minAlpha = minAlpha;
	}

	/**
	 * Reads this pen's settings. Pen 2 shares the palette color with pen 1.
	 */
	public void applyColors(Context context, ColorPickerPrefs prefs) {
		this.colorIndex = prefs.getColorIndex();
		this.color = prefs.getColor();
		this.alpha = Math.max(prefs.getOpacity(type, defaultAlpha), minAlpha);
		this.paintSize = Math.min(Math.max(prefs.getPaintSize(type, defaultWidth), minWidth), maxWidth);
		this.fill = prefs.getFill(type, false);
		this.lineStyle = noGrid ? -1 : prefs.getGridSize(type, 0);
		this.flags = noDots ? -1 : prefs.getLineStyle(type, 0);
	}

	public final int getAlpha() {
		return alpha;
	}

	public final float getValue() {
		return paintSize;
	}

	public final void setWidth(float width) {
		this.paintSize = width;
	}

	public final int getLineStyle() {
		return lineStyle;
	}

	public final boolean isDotted() {
		return fill;
	}

	public final int getFlags() {
		return flags;
	}

	protected final int getDefaultOpacity() {
		return defaultAlpha;
	}

	protected final float getDefaultSize() {
		return defaultWidth;
	}

	public boolean isSampler() {
		return false;
	}

	/**
	 * How far the drawing reaches beyond the element's path.
	 */
	public float getSpacing(DrawElement element) {
		return element instanceof CurveShape ? ((CurveShape)element).strokeWidth / 2 + 1 : 0;
	}

	/**
	 * Bounds padding of a shape, from the painter of its type.
	 */
	public static int strokePadding(CurveShape shape) {
		return (int)Math.ceil(((ColorItem)ColorRegistry.ColorPickerBinder.get(shape.type)).getSpacing(shape));
	}

	/**
	 * Rebuilds the path and the bounds from the points: a line through the first point and curves
	 * through the midpoints of the later ones. Pen strokes keep a width after each x,y pair.
	 * Call it after changing the points.
	 */
	public void updatePath(CurveShape shape) {
		int step = shape instanceof PenStroke ? 3 : 2;
		Path path = shape.path;
		path.rewind();
		float[] p = shape.points;
		// shapes kept as two corners are the rectangle between them, turned by the matrix
		if (usesMatrix(shape) && shape.pointCount >= 4) {
			path.addRect(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]), Path.Direction.CW);
			path.transform(shape.matrix);
			shape.updateBounds();
			return;
		}
		int n = shape.pointCount - shape.pointCount % step;
		if (n >= step) {
			path.moveTo(p[0], p[1]);
			if (n == step) {
				path.lineTo(p[0] + 0.1f, p[1]);
			}
			for (int i = step; i < n; i += step) {
				if (i + step < n) {
					path.quadTo(p[i], p[i + 1], (p[i] + p[i + step]) / 2, (p[i + 1] + p[i + step + 1]) / 2);
				} else {
					path.lineTo(p[i], p[i + 1]);
				}
			}
		}
		shape.bounds.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for (int i = 0; i < n; i += step) {
			shape.bounds.left = Math.min(shape.bounds.left, p[i]);
			shape.bounds.top = Math.min(shape.bounds.top, p[i + 1]);
			shape.bounds.right = Math.max(shape.bounds.right, p[i]);
			shape.bounds.bottom = Math.max(shape.bounds.bottom, p[i + 1]);
		}
		if (n > 0) {
			int padding = strokePadding(shape);
			shape.bounds.inset(-padding, -padding);
		}
	}

	/**
	 * A finished stroke gets its final path and bounds from its points.
	 */
	public void release(DrawElement element) {
		updatePath((CurveShape)element);
	}

	public abstract boolean beginStroke(DrawElement element, float x, float y, int pressure, float zoom);

	public abstract boolean addLine(DrawElement element, boolean offset, float x, float y);

	public abstract boolean addQuad(DrawElement element, boolean continued, float x, float y, int pressure, Rect dirty, Canvas canvas, Path path, float zoom);

	/**
	 * Draws this pen's sample stroke into a preview of the given size.
	 */
	public abstract void drawPreview(Context context, ColorRegistry registry, Canvas canvas, int width, int height, int color, int style, float strokeWidth, int alpha, Path path);
}
