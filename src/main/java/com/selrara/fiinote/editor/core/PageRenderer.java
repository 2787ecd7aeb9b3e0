package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.brush.PixelSampler;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * Draws the strokes of the page body under the text, and in drawing mode (3) turns the finger's
 * track into a new element of the current tool.
 */
public final class PageRenderer {

	private final InputHost host;
	private final Editor editor;

	/** A view-sized buffer for drawing a page off screen; made when the view gets its size. */
	public Bitmap cacheBitmap;

	private final Path path = new Path();

	/** True while a stroke is being drawn. */
	public boolean editing;

	/** Set while a second finger is down; no stroke is drawn meanwhile. */
	public boolean multiTouch;

	private boolean hidden;

	// The points of the stroke in progress, in page units, x and y alternating.
	private float[] points = new float[256];
	private int pointCount;

	public PageRenderer(InputHost host, Editor editor, Bitmap bitmap) {
		this.host = host;
		this.editor = editor;
	}

	/** Takes item off the shown note's layer, whose bounds and caches are then made again. */
	public static void removeItem(DrawElement item) {
		AppSettings.currentNote.layer.remove(item);
		AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
	}

	public final boolean isReady() {
		return !(host instanceof FiiNoteBase) || host.getContentWidth() > 0;
	}

	/**
	 * The eraser while the toolbar's eraser icon is selected; otherwise the pen picked last (pen
	 * popup, colour panel, toolbar), kept in the brush settings.
	 */
	public final int getTool() {
		if (host instanceof FiiNote && ((FiiNote) host).topMenu.scrollView.isIconSelected())
			return ColorRegistry.ColorPickerBinder.current.type;
		return host.getColorPalette().getPenStyle();
	}

	public final boolean isShown() {
		return !hidden;
	}

	/** Hides the strokes, or shows them again. */
	public final void toggle() {
		hidden = !hidden;
		editor.invalidate();
	}

	public final void refresh() {
		editor.invalidate();
	}

	public final void reset() {
		cancel();
		hidden = false;
	}

	public final void onViewSizeChanged() {
		if (cacheBitmap != null) cacheBitmap.recycle();
		cacheBitmap = editor.getWidth() > 0 && editor.getHeight() > 0
				? Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888) : null;
	}

	/** Right edge of the strokes in view pixels at zoom 1, or 0 with no strokes. */
	public final float getContentWidth() {
		if (AppSettings.currentNote == null || AppSettings.currentNote.body.isEmpty()) return 0.0F;
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
		return (AppSettings.currentNote.body.maxX + AppSettings.currentNote.getLeftMargin() * AppSettings.density) * scale;
	}

	/** Bottom of the strokes in view pixels at zoom 1, or 0 with no strokes. */
	public final float getContentHeight() {
		if (AppSettings.currentNote == null || AppSettings.currentNote.body.isEmpty()) return 0.0F;
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
		return (AppSettings.currentNote.body.maxY - AppSettings.currentNote.getLoadedRatio()) * scale;
	}

	/**
	 * Draws the body strokes at scale (zoom × page scale) for the view scrolled to sx, sy; with
	 * overlay the page markers are drawn over them.
	 */
	public final void drawStrokes(Canvas canvas, int sx, int sy, float scale, boolean overlay, float baseLine, float preLine) {
		if (hidden || AppSettings.currentNote == null || AppSettings.currentNote.body.isEmpty()) return;
		canvas.save();
		canvas.translate(AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale + baseLine,
				preLine - AppSettings.currentNote.getLoadedRatio() * scale);
		canvas.scale(scale, scale);
		AppSettings.currentNote.body.drawVisible(editor.getContext(), ColorRegistry.ColorPickerBinder, canvas, path, scale, overlay);
		canvas.restore();
	}

	/** The whole frame in drawing mode: background, strokes, text and the stroke in progress. */
	public final void drawEditing(Canvas canvas, int sx, int sy, float baseLine, float preLine) {
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
		editor.drawBackgroundLines(canvas, sx, sy, baseLine, preLine, editor.zoom * scale,
				AppSettings.currentNote.getStoredTime(ThemePaints.defaultColor), true);
		drawStrokes(canvas, sx, sy, editor.zoom * scale, true, baseLine, preLine);
		editor.drawContent(canvas, sx, sy, baseLine, preLine);
		if (editing && pointCount >= 4) {
			float s = editor.zoom * scale;
			canvas.save();
			canvas.translate(AppSettings.currentNote.getLeftMargin() * AppSettings.density * s + baseLine,
					preLine - AppSettings.currentNote.getLoadedRatio() * s);
			canvas.scale(s, s);
			Path stroke = new Path();
			stroke.moveTo(points[0], points[1]);
			for (int i = 2; i < pointCount; i += 2) stroke.lineTo(points[i], points[i + 1]);
			ThemePaints.roundStrokePaint.setColor(currentColor());
			canvas.drawPath(stroke, ThemePaints.roundStrokePaint);
			canvas.restore();
		}
		if (editing && getPen().isSampler()) {
			canvas.save();
			canvas.translate(sx, sy);
			((PixelSampler) getPen()).drawCursor(canvas, cacheBitmap);
			canvas.restore();
		}
	}

	/** The pen of the current tool, or the default pen when the tool is no pen. */
	public final ColorItem getPen() {
		ColorConstants painter = ColorRegistry.ColorPickerBinder.get(getTool());
		return painter instanceof ColorItem ? (ColorItem) painter : ColorRegistry.ColorPickerBinder.pen;
	}

	private int currentColor() {
		return getPen().color;
	}

	private void addPoint(MotionEvent e) {
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth()) * editor.zoom;
		float x = ((e.getX() - 14.0F * AppSettings.density) + editor.getScrollX() * editor.zoom) / scale
				- AppSettings.currentNote.getLeftMargin() * AppSettings.density;
		float y = (e.getY() + editor.getScrollY() * editor.zoom) / scale + AppSettings.currentNote.getLoadedRatio();
		if (pointCount + 2 > points.length) {
			float[] grown = new float[points.length * 2];
			System.arraycopy(points, 0, grown, 0, pointCount);
			points = grown;
		}
		points[pointCount++] = x;
		points[pointCount++] = y;
	}

	/** Drawing-mode touch: one finger draws a stroke of the current tool. */
	public final void onTouch(MotionEvent e) {
		if (AppSettings.currentNote == null || AppSettings.currentNote.readOnly) return;
		if (getPen().isSampler()) {
			sample(e, (PixelSampler) getPen());
			return;
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pointCount = 0;
			editing = true;
			addPoint(e);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			cancel();
			break;
		case MotionEvent.ACTION_MOVE:
			if (editing && !multiTouch) {
				for (int h = 0; h < e.getHistorySize(); h++) {
					MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
					e.getHistoricalPointerCoords(0, h, c);
					MotionEvent m = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), MotionEvent.ACTION_MOVE, c.x, c.y, 0);
					addPoint(m);
					m.recycle();
				}
				addPoint(e);
				editor.invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (editing && !multiTouch && pointCount >= 2) finishStroke();
			editing = false;
			multiTouch = false;
			pointCount = 0;
			editor.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancel();
			multiTouch = false;
			break;
		}
	}

	/**
	 * The eyedropper: the page as shown is sampled where the finger is (PixelSampler takes the
	 * point above it); on lift the colour becomes the pen colour. Like a stroke, it keeps the page
	 * from swiping (editing) and its cross is drawn over the frame meanwhile.
	 */
	private void sample(MotionEvent e, PixelSampler sampler) {
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (action == MotionEvent.ACTION_UP && editing && sampler.getColor() != 0)
				host.getColorPalette().setRecentColor(sampler.getColor());
			editing = false;
			sampler.clearLabel();
		} else if (cacheBitmap != null && host instanceof FiiNote) {
			editing = false;
			cacheBitmap.eraseColor(0);
			// the frame as Editor.onDraw draws it in drawing mode
			int sx = (int) (editor.getScrollX() * editor.zoom), sy = (int) (editor.getScrollY() * editor.zoom);
			Canvas page = new Canvas(cacheBitmap);
			page.translate(-sx, -sy);
			drawEditing(page, sx, sy, 14.0F * AppSettings.density, 0.0F);
			sampler.pickAt((FiiNote) host, cacheBitmap, e.getX(), e.getY());
			editing = true;
		}
		editor.invalidate();
	}

	private void finishStroke() {
		if (pointCount == 2) {
			points[2] = points[0];
			points[3] = points[1];
			pointCount = 4;
		}
		float zoom = AppSettings.currentNote.scaleFactor(host.getContentWidth()) * editor.zoom;
		ColorConstants painter = ColorRegistry.ColorPickerBinder.get(getTool());
		DrawElement element = painter.createElement(currentColor(), new float[pointCount / 2 * 3], zoom);
		if (element == null) return;
		if (painter instanceof ColorItem) {
			// the points go in through the pen, which gives the stroke its count, path and bounds
			Rect dirty = new Rect();
			((ColorItem) painter).beginStroke(element, points[0], points[1], 0, zoom);
			for (int i = 2; i < pointCount; i += 2)
				((ColorItem) painter).addQuad(element, false, points[i], points[i + 1], 0, dirty, null, null, zoom);
			((ColorItem) painter).release(element);
		}
		if (host instanceof FiiNoteBase) ((FiiNoteBase) host).undo.recordInsert();
		AppSettings.currentNote.body.add(element);
		AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
		AppSettings.currentNote.dirty = true;
		refresh();
	}

	public final void cancel() {
		editing = false;
		pointCount = 0;
		editor.invalidate();
	}
}
