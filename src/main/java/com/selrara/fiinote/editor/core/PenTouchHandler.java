package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;

import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Stylus drawing outside drawing mode: with stylusOnly and stylusMode 1, a stylus put down in a
 * text mode draws a stroke with the current pen, as drawing mode would, while fingers keep
 * editing text.
 */
public final class PenTouchHandler {

	private final FiiNote activity;
	private final Editor editor;

	/** True from the stylus down to its up. */
	public boolean active;

	/** The pen of the stroke in progress. */
	public ColorItem pen;

	public PenTouchHandler(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	public final boolean onTouch(MotionEvent e) {
		int action = e.getActionMasked();
		if (!active) {
			if (action != MotionEvent.ACTION_DOWN || AppSettings.currentNote == null || AppSettings.currentNote.readOnly) return false;
			if (!AppSettings.get(activity).stylusOnly || AppSettings.get(activity).stylusMode != 1) return false;
			if (e.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS || !EditorBlockTypes.isMode1Or7(activity.editMode)) return false;
			active = true;
			pen = editor.textRenderer.getPen();
		}
		editor.textRenderer.onTouch(e);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			active = false;
			pen = null;
		}
		return true;
	}

	public final void cancel() {
		if (active) {
			editor.textRenderer.cancel();
			active = false;
			pen = null;
		}
	}
}
