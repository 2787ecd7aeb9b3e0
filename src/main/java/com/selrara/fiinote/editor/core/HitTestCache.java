package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.brush.ItemHighlighter;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

import java.util.HashSet;

/**
 * Finds the drawing element under a point of the selection view. render takes the layer, the
 * scroll origin and the scale that the following hit tests use; a hit is the element's index in
 * the layer, or, past the element count, a control point of a selected shape. Lasso selection
 * goes through renderPath and collectInPath.
 */
public final class HitTestCache {

	/** Step, in view pixels, between the points that a dragged lasso tests. */
	public final float grid = 2.0F * AppSettings.density;

	private Layer layer;
	private int originX, originY;
	private float scale = 1.0F;
	private boolean withHandles;
	private final Region lasso = new Region();
	private final Region clip = new Region();
	private final RectF tmp = new RectF();

	public HitTestCache(Bitmap bitmap) {
	}

	/**
	 * Takes layer at scale with the view origin at originX, originY (zoomed pixels). With handles
	 * the control points of a single selected shape can be hit too.
	 */
	public final void render(FiiNote note, Layer layer, int originX, int originY, Path path, float scale, boolean textOnly,
			boolean skipImages, boolean handles, boolean breakSegment) {
		this.layer = layer;
		this.originX = originX;
		this.originY = originY;
		this.scale = scale;
		this.withHandles = handles;
	}

	private float docX(float x) {
		return (x + originX) / scale - AppSettings.currentNote.computePadding() * AppSettings.density;
	}

	private float docY(float y) {
		return (y + originY) / scale;
	}

	/** The hit at view point x, y (the 14dp gutter taken off), or -1. */
	public final int hitTest(float x, float y, int width, int height) {
		if (layer == null || AppSettings.currentNote == null) return -1;
		float px = docX(x), py = docY(y);
		float slop = 12.0F * AppSettings.density / scale;
		int count = layer.size;
		if (withHandles) {
			int index = count;
			for (DrawElement item = (DrawElement) layer.head; item != null; item = (DrawElement) item.next) {
				if (!item.visible || !(ColorRegistry.ColorPickerBinder.get(item.type) instanceof ItemHighlighter)) continue;
				CurveShape shape = (CurveShape) item;
				for (int i = 0; i + 1 < shape.pointCount; i += 2) {
					if (Math.abs(shape.points[i] - px) <= slop && Math.abs(shape.points[i + 1] - py) <= slop) return index + i / 2;
				}
				index += shape.pointCount / 2 + (item instanceof MediaElement ? 1 : 0);
			}
		}
		int found = -1, index = 0;
		float near = slop / 2;
		for (DrawElement item = (DrawElement) layer.head; item != null; item = (DrawElement) item.next, index++) {
			tmp.set(item.bounds);
			tmp.inset(-near, -near);
			if (!tmp.contains(px, py)) continue;
			if (item instanceof CurveShape && !(item instanceof MediaElement) && ((CurveShape) item).pointCount >= 4
					&& !nearLine((CurveShape) item, px, py, near + ((CurveShape) item).strokeWidth)) continue;
			found = index;
		}
		return found;
	}

	private static boolean nearLine(CurveShape shape, float x, float y, float d) {
		float[] p = shape.points;
		// pen strokes keep a width after each x, y pair
		int step = shape instanceof PenStroke ? 3 : 2;
		for (int i = 0; i + step + 1 < shape.pointCount; i += step) {
			float ax = p[i], ay = p[i + 1], bx = p[i + step], by = p[i + step + 1];
			float vx = bx - ax, vy = by - ay;
			float len = vx * vx + vy * vy;
			float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * vx + (y - ay) * vy) / len));
			float dx = ax + t * vx - x, dy = ay + t * vy - y;
			if (dx * dx + dy * dy <= d * d) return true;
		}
		return false;
	}

	/**
	 * Takes the closed lasso path, in view pixels plus the zoomed scroll, for collectInPath.
	 */
	public final void renderPath(FiiNote note, Path path, int scrollX, int scrollY, float zoom, float offsetX, float offsetY) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		clip.set(new Rect((int) bounds.left - 1, (int) bounds.top - 1, (int) bounds.right + 1, (int) bounds.bottom + 1));
		lasso.setPath(path, clip);
	}

	/** Adds to items every element of layer whose centre lies inside the lasso. */
	public final void collectInPath(HashSet<DrawElement> items, Layer layer, int originX, int originY, float scale, boolean textOnly) {
		float pad = AppSettings.currentNote.computePadding() * AppSettings.density;
		for (DrawElement item = (DrawElement) layer.head; item != null; item = (DrawElement) item.next) {
			// Lasso space is view space plus the zoomed scroll: page units times scale, after the
			// margin and the 14dp gutter across, less the top offset down.
			float x = (item.bounds.centerX() + pad) * scale + 14.0F * AppSettings.density;
			float y = (item.bounds.centerY() - AppSettings.currentNote.getLoadedRatio()) * scale;
			if (lasso.contains((int) x, (int) y)) items.add(item);
		}
	}
}
