package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * Resizing of the page markers by their corner handles in selection mode: a press near the top
 * right (or bottom right) corner of a marker takes that corner, moves drag it, and the release
 * ends the drag. targetIndex is the marker being dragged, or -1; while it is set the editor draws
 * the frame through draw.
 */
public final class ExtraLayerHandler {

	private final FiiNote activity;
	private final Editor editor;
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Index of the marker being dragged, or -1. */
	public int targetIndex = -1;
	/** True once the dragged corner has moved. */
	public boolean visible;

	private float scale;

	public ExtraLayerHandler(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	/** Takes a press at page point x, y on a marker corner; top only tests the top corners. */
	public final boolean onDown(MotionEvent ev, float x, float y, float scale, boolean top) {
		if (AppSettings.currentNote == null || AppSettings.currentNote.readOnly) return false;
		int index = AppSettings.currentNote.body.overlay.findHandleIndex(x, y, 24.0F * AppSettings.density / scale / editor.zoom, top);
		if (index == -1) return false;
		activity.undo.record(AppSettings.currentNote.body.overlay.items[index]);
		targetIndex = index;
		visible = false;
		this.scale = scale;
		return true;
	}

	/** Moves the corner taken to view point x, y. False when no corner is taken. */
	public final boolean onMove(float x, float y) {
		if (targetIndex == -1) return false;
		Marker marker = AppSettings.currentNote.body.overlay.items[targetIndex];
		float docX = (x - 14.0F * AppSettings.density) / editor.zoom / scale + editor.getScrollX() / scale
				- AppSettings.currentNote.computePadding() * AppSettings.density;
		float docY = y / editor.zoom / scale + editor.getScrollY() / scale + AppSettings.currentNote.getLoadedRatio();
		float min = 24.0F * AppSettings.density;
		marker.rect.right = Math.max(marker.rect.left + min, docX);
		if (marker.handle == 1) marker.rect.top = Math.min(marker.rect.bottom - min, docY);
		else marker.rect.bottom = Math.max(marker.rect.top + min, docY);
		visible = true;
		editor.invalidate();
		return true;
	}

	/** Ends a corner drag. False when none was in progress. */
	public final boolean onUp(MotionEvent ev, float scale) {
		if (targetIndex == -1) return false;
		AppSettings.currentNote.body.overlay.items[targetIndex].handle = 0;
		AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
		AppSettings.currentNote.dirty = true;
		reset();
		return true;
	}

	public final void reset() {
		targetIndex = -1;
		visible = false;
		editor.invalidate();
	}

	/**
	 * Marks the corners of the markers in selection mode, at the canvas origin x, y and scale
	 * zoom. Returns true while a corner is being dragged.
	 */
	public final boolean draw(Canvas canvas, float x, float y, float zoom) {
		if (AppSettings.currentNote == null || AppSettings.currentNote.body.overlay.count == 0) return false;
		float r = 4.0F * AppSettings.density;
		float pad = AppSettings.currentNote.computePadding() * AppSettings.density;
		handlePaint.setColor(ThemePaints.accentColor);
		for (int i = 0; i < AppSettings.currentNote.body.overlay.count; i++) {
			Marker m = AppSettings.currentNote.body.overlay.items[i];
			float cx = x + (m.rect.right + pad) * zoom;
			canvas.drawCircle(cx, y + (m.rect.top - AppSettings.currentNote.getLoadedRatio()) * zoom, r, handlePaint);
			canvas.drawCircle(cx, y + (m.rect.bottom - AppSettings.currentNote.getLoadedRatio()) * zoom, r, handlePaint);
		}
		return targetIndex != -1;
	}

	/** The frame while a marker is dragged: the page as in selection mode, with the markers. */
	public final void draw(Canvas canvas, int sx, int sy, float baseLine, float preLine) {
		float s = AppSettings.currentNote.scaleFactor(activity.viewWidth);
		editor.drawBackgroundLines(canvas, sx, sy, baseLine, preLine, editor.zoom * s,
				AppSettings.currentNote.getStoredTime(ThemePaints.defaultColor), true);
		editor.textRenderer.drawStrokes(canvas, sx, sy, editor.zoom * s, true, baseLine, preLine);
		editor.drawContent(canvas, sx, sy, baseLine, preLine);
		draw(canvas, sx + baseLine, sy + preLine, editor.zoom * s);
	}
}
