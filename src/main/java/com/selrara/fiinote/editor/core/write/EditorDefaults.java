package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.TextRun;

/**
 * Text size that handwritten glyph runs without metrics of their own are drawn at, and the drawing
 * of those runs. textPercent is the text size in percent of the 22dp base; defaultMetrics are the
 * page line metrics at that size (null until apply).
 */
public final class EditorDefaults {
	private static final EditorDefaults instance = new EditorDefaults();
	private static final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint fillPaint = new Paint();

	static {
		inkPaint.setStyle(Paint.Style.STROKE);
		inkPaint.setStrokeCap(Paint.Cap.ROUND);
		inkPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public FontMetricsInt defaultMetrics;
	public int textPercent;
	/** Set while a page renders on another thread; layout gives way meanwhile. */
	public boolean drawing;
	/** Set while the editor draws zoomed in, so ink is drawn without the moving thickening. */
	public boolean highQuality;

	private EditorDefaults() {
	}

	public static EditorDefaults get() {
		return instance;
	}

	public static EditorDefaults getInstance() {
		return instance;
	}

	/**
	 * Sets the text size. Example: 100 at density 2 gives top -45 and bottom 13, the 58 pixel
	 * line of the page.
	 */
	public final synchronized void apply(Context context, int percent) {
		textPercent = percent;
		float size = 22.0f * AppSettings.density * percent / 100f;
		FontMetricsInt fm = new FontMetricsInt();
		fm.top = fm.ascent = (int) (-23.24f * size / 22.0f + 0.5f);
		fm.bottom = fm.descent = (int) (29.2f * size / 22.0f + 0.5f) + fm.top;
		defaultMetrics = fm;
	}

	/** Applies the current size again, after density or spacing changed. */
	public final void apply() {
		if (textPercent != 0)
			apply(null, textPercent);
	}

	/** Forgets the size, so runs measure by their own ink until the next apply. */
	public static void reset() {
		synchronized (instance) {
			instance.textPercent = 0;
			instance.defaultMetrics = null;
		}
	}

	public final float getScale() {
		return textPercent / 100f;
	}

	/** A copy of a page run that belongs to no page. */
	public final TextRun obtainCopy(TextRun run) {
		TextRun copy = run.copy();
		copy.cacheId = -1;
		return copy;
	}

	public final boolean needsLayout(TextRun run) {
		return run.strokes != null && (run.strokes.path == null || run.needsRefresh);
	}

	/**
	 * Builds the ink path of run at the current size ahead of drawing. False while a page is being
	 * drawn, so the caller stops.
	 */
	public final boolean layout(TextRun run, boolean italic, TextRun first) {
		if (drawing)
			return false;
		run.strokes.setUnitScale(textPercent == 0 ? 1f : textPercent / 100f);
		run.needsRefresh = false;
		run.strokes.getPath();
		return true;
	}

	public final void drawRun(Canvas canvas, int x, int y, int top, int bottom, TextRun run, boolean dark) {
		run.strokes.setUnitScale(textPercent == 0 ? 1f : textPercent / 100f);
		draw(canvas, x, y, top, bottom, run, dark);
	}

	public static void drawRunWithMetrics(Canvas canvas, int x, int y, int top, int bottom, TextRun run, FontMetricsInt fm, boolean dark) {
		run.strokes.setUnitScale(fm.top / -23.24f / AppSettings.density);
		draw(canvas, x, y, top, bottom, run, dark);
	}

	/**
	 * Width of the ink plus its extra width and the gap after it, a spacingPercents share of the
	 * line height from top to bottom.
	 */
	public static int measureRun(TextRun run, int top, int bottom) {
		return (int) (run.strokes.getWidth() + run.extraWidth * run.strokes.unitScale
				+ (bottom - top) * AppSettings.spacingPercents[run.level & 7] / 100f);
	}

	/**
	 * Black ink turns light on a dark page. Italic slants the ink, bold thickens it, and underline
	 * and strikethrough rule across its width.
	 */
	private static synchronized void draw(Canvas canvas, int x, int y, int top, int bottom, TextRun run, boolean dark) {
		StrokeData ink = run.strokes;
		if (run.needsRefresh) {
			ink.path = null;
			run.needsRefresh = false;
		}
		float left = x + run.offsetX * ink.unitScale;
		float base = y + run.offsetY * ink.unitScale;
		int width = ink.getWidth();
		if (run.secondaryColor != 0) {
			fillPaint.setColor(run.secondaryColor);
			canvas.drawRect(x, top, left + width, bottom, fillPaint);
		}
		int color = run.color == 0 ? 0xFF000000 : run.color;
		if (dark && color == 0xFF000000)
			color = 0xFFE0E0E0;
		inkPaint.setColor(color);
		float penWidth = ink.getPenWidth();
		inkPaint.setStrokeWidth(run.moving && !instance.highQuality ? penWidth * 1.6f : penWidth);
		canvas.save();
		canvas.translate(left, base);
		if (run.focused)
			canvas.skew(-0.25f, 0);
		canvas.drawPath(ink.getPath(), inkPaint);
		canvas.restore();
		inkPaint.setStrokeWidth(Math.max(1f, AppSettings.density));
		if (run.enabled)
			canvas.drawLine(left, base + 2 * AppSettings.density, left + width, base + 2 * AppSettings.density, inkPaint);
		if (run.marked)
			canvas.drawLine(left, base + ink.getTop() / 3f, left + width, base + ink.getTop() / 3f, inkPaint);
		if (ink.selected) {
			fillPaint.setColor(0x80808080);
			canvas.drawRect(x, top, left + width, bottom, fillPaint);
		}
	}
}
