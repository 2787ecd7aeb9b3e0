package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.InputHost;

import java.util.ArrayList;

/**
 * The elements an editing tool holds apart from the page: they are framed over the page, and the
 * selection layer leaves them out while they are held.
 */
public final class ToolbarDrawer {

	private final InputHost host;
	private final Editor editor;
	private final ArrayList<DrawElement> items = new ArrayList<>();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToolbarDrawer(InputHost host, Editor editor) {
		this.host = host;
		this.editor = editor;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFF3080F0);
		framePaint.setStrokeWidth(AppSettings.density);
		framePaint.setPathEffect(new DashPathEffect(new float[] { 4.0F * AppSettings.density, 3.0F * AppSettings.density }, 0));
	}

	public final void add(DrawElement item) {
		if (!items.contains(item)) items.add(item);
		editor.invalidate();
	}

	public final boolean contains(DrawElement item) {
		return items.contains(item);
	}

	public final void clear() {
		if (!items.isEmpty()) {
			items.clear();
			editor.invalidate();
		}
	}

	public final void refresh() {
		editor.invalidate();
	}

	/** Frames the held elements; baseLine is the left gutter of the page. */
	public final void draw(Canvas canvas, float baseLine) {
		if (items.isEmpty() || AppSettings.currentNote == null) return;
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth()) * editor.zoom;
		float left = AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale + baseLine;
		float top = -AppSettings.currentNote.getLoadedRatio() * scale;
		for (DrawElement item : items) {
			rect.set(item.bounds.left * scale + left, item.bounds.top * scale + top,
					item.bounds.right * scale + left, item.bounds.bottom * scale + top);
			rect.inset(-2.0F * AppSettings.density, -2.0F * AppSettings.density);
			canvas.drawRect(rect, framePaint);
		}
	}
}
