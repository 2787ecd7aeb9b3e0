package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The two page tiles in the bottom band, on the side away from the selection toolbar icons: a tap
 * on the left one opens the previous page of the page bar, on the right one the next. draw is also
 * used on its own to paint the tiles into previews of the editor.
 */
public final class TileRenderer {

	private static final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Path arrow = new Path();
	private static final RectF tmp = new RectF();

	static {
		tilePaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setStyle(Paint.Style.FILL);
	}

	private final FiiNote activity;
	private final Editor editor;
	private final RectF[] tiles = { new RectF(), new RectF() };
	// The tile under the finger, or -1.
	private int pressed = -1;

	public TileRenderer(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	/** Places the two tiles in the bottom band of a w × h area at x, y. */
	private static void layout(RectF[] out, float x, float y, int w, int h) {
		float size = 28.0F * AppSettings.scale;
		float cy = y + h - 55.0F * AppSettings.scale / 2.0F;
		float gap = 8.0F * AppSettings.scale;
		// The selection toolbar icons sit at the start, so the tiles go to the other end.
		float right = AppSettings.getSettings((Context) null).alignRight ? x + gap + 2 * size + gap : x + w - gap;
		out[1].set(right - size, cy - size / 2.0F, right, cy + size / 2.0F);
		out[0].set(right - 2 * size - gap, cy - size / 2.0F, right - size - gap, cy + size / 2.0F);
	}

	private static void drawTile(Canvas canvas, RectF r, boolean next, boolean dark, boolean pressed) {
		int color = dark ? 0xFFB0B0B0 : 0xFF606060;
		tilePaint.setColor(color);
		tilePaint.setStrokeWidth(AppSettings.density);
		arrowPaint.setColor(pressed ? 0xFF3080F0 : color);
		canvas.drawRoundRect(r, 3.0F * AppSettings.scale, 3.0F * AppSettings.scale, tilePaint);
		float cx = r.centerX(), cy = r.centerY(), a = r.width() / 5.0F;
		arrow.rewind();
		if (next) {
			arrow.moveTo(cx - a / 2.0F, cy - a);
			arrow.lineTo(cx + a, cy);
			arrow.lineTo(cx - a / 2.0F, cy + a);
		} else {
			arrow.moveTo(cx + a / 2.0F, cy - a);
			arrow.lineTo(cx - a, cy);
			arrow.lineTo(cx + a / 2.0F, cy + a);
		}
		arrow.close();
		canvas.drawPath(arrow, arrowPaint);
	}

	/** Paints the tiles into a w × h canvas; dark is for light text on a dark page. */
	public static void draw(Canvas canvas, int w, int h, boolean dark) {
		RectF[] r = { new RectF(), new RectF() };
		layout(r, 0, 0, w, h);
		drawTile(canvas, r[0], false, dark, false);
		drawTile(canvas, r[1], true, dark, false);
	}

	/** Paints the tiles over the editor, in the visible area. */
	public final void draw(Canvas canvas) {
		if (AppSettings.currentNote == null) return;
		float x = editor.getScrollX() * editor.zoom;
		float y = editor.getScrollY() * editor.zoom;
		layout(tiles, x, y, editor.getWidth(), editor.getHeight());
		boolean dark = AppSettings.currentNote.isDark();
		drawTile(canvas, tiles[0], false, dark, pressed == 0);
		drawTile(canvas, tiles[1], true, dark, pressed == 1);
	}

	public final boolean isActive() {
		return pressed != -1;
	}

	private int hit(float x, float y) {
		layout(tiles, 0, 0, editor.getWidth(), editor.getHeight());
		for (int i = 0; i < 2; i++) {
			tmp.set(tiles[i]);
			tmp.inset(-4.0F * AppSettings.density, -4.0F * AppSettings.density);
			if (tmp.contains(x, y)) return i;
		}
		return -1;
	}

	/** Takes touches on the tiles; a release on the pressed tile turns the page. */
	public final boolean onTouch(MotionEvent e) {
		if (AppSettings.currentNote == null || activity.editMode == 6) return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = hit(e.getX(), e.getY());
			if (pressed != -1) editor.invalidate();
			return pressed != -1;
		case MotionEvent.ACTION_MOVE:
			return pressed != -1;
		case MotionEvent.ACTION_UP:
			if (pressed == -1) return false;
			int tile = pressed;
			pressed = -1;
			editor.invalidate();
			if (hit(e.getX(), e.getY()) == tile) {
				if (tile == 0) editor.pageBar.previousPage();
				else editor.pageBar.nextPage();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			boolean was = pressed != -1;
			cancel();
			return was;
		}
		return pressed != -1;
	}

	public final void cancel() {
		if (pressed != -1) {
			pressed = -1;
			editor.invalidate();
		}
	}
}
