package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * Shows one element of the page body alone over the page: the page is drawn faded and the element
 * at targetIndex on top. targetIndex -1 means none.
 */
public final class ExtraLayerHandler {

	private final FiiNote activity;
	private final Editor editor;
	private final Path path = new Path();

	public int targetIndex = -1;
	public boolean visible;

	public ExtraLayerHandler(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	public final void draw(Canvas canvas, int sx, int sy, float baseLine, float preLine) {
		float scale = AppSettings.currentNote.scaleFactor(activity.viewWidth);
		float zoom = editor.zoom * scale;
		editor.drawBackgroundLines(canvas, sx, sy, baseLine, preLine, zoom,
				AppSettings.currentNote.getStoredTime(ThemePaints.defaultColor), true);
		editor.textRenderer.drawStrokes(canvas, sx, sy, zoom, true, baseLine, preLine);
		canvas.drawColor(AppSettings.currentNote.isDark() ? 0x80000000 : 0x80FFFFFF);
		DrawElement target = targetIndex < 0 ? null : (DrawElement) AppSettings.currentNote.body.get(targetIndex);
		if (target == null) return;
		canvas.save();
		canvas.translate(AppSettings.currentNote.getLeftMargin() * AppSettings.density * zoom + baseLine,
				preLine - AppSettings.currentNote.getLoadedRatio() * zoom);
		canvas.scale(zoom, zoom);
		ColorRegistry.ColorPickerBinder.get(target.type).draw(activity, ColorRegistry.ColorPickerBinder, canvas, target, path, zoom,
				AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, AppSettings.currentNote.rtl,
				AppSettings.currentNote.displayMode, false);
		canvas.restore();
	}
}
