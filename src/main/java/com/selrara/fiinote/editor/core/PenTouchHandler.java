package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Dragging one control point of a selected shape (a line, an arrow, a frame) in selection mode:
 * start takes the point the finger is on, and the touches that follow go here first, moving the
 * point until the finger lifts. While active the editor draws the page as in drawing mode, with
 * the grid of the shape's pen.
 */
public final class PenTouchHandler {

	private final FiiNote activity;
	private final Editor editor;

	/** True from start to the finger's lift. */
	public boolean active;

	/** The pen of the shape being changed. */
	public ColorItem pen;

	private CurveShape shape;
	private int point;

	public PenTouchHandler(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	/** Takes control point index of element; the undo step is recorded now. */
	public final void start(DrawElement element, int index, MotionEvent ev) {
		if (!(element instanceof CurveShape) || index * 2 + 1 >= ((CurveShape) element).pointCount) return;
		activity.undo.recordChange(element, null);
		shape = (CurveShape) element;
		point = index;
		ColorConstants painter = ColorRegistry.ColorPickerBinder.get(element.type);
		pen = painter instanceof ColorItem ? (ColorItem) painter : null;
		active = true;
		editor.invalidate();
	}

	public final boolean onTouch(MotionEvent e) {
		if (!active) return false;
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			float scale = AppSettings.currentNote.scaleFactor(activity.viewWidth) * editor.zoom;
			float x = (e.getX() - 14.0F * AppSettings.density + editor.getScrollX() * editor.zoom) / scale
					- AppSettings.currentNote.getLeftMargin() * AppSettings.density;
			float y = (e.getY() + editor.getScrollY() * editor.zoom) / scale + AppSettings.currentNote.getLoadedRatio();
			shape.points[point * 2] = x;
			shape.points[point * 2 + 1] = y;
			shape.invalidate();
			shape.updateBounds();
			editor.invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
			AppSettings.currentNote.dirty = true;
			cancel();
		}
		return true;
	}

	public final void cancel() {
		if (active) {
			active = false;
			shape = null;
			pen = null;
			editor.textRenderer.refresh();
		}
	}
}
