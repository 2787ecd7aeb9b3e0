package com.selrara.fiinote.text;

import android.graphics.Matrix;

import com.selrara.fiinote.editor.core.write.StrokeData;

/**
 * The style and ink of one handwritten glyph run held by an ImageSpan. focused is italic, enabled
 * underline, marked strikethrough and moving bold; secondaryColor is the highlight behind the run;
 * level indexes AppSettings.spacingPercents for the gap after it. cacheId is the page index of a
 * run loaded with a page, or -1 for a free one.
 */
public final class TextRun {
	public int cacheId;
	public StrokeData strokes;
	public int offsetX;
	public int offsetY;
	public int extraWidth;
	public int color;
	public boolean needsRefresh;
	public int secondaryColor;
	public int level;
	public boolean focused;
	public boolean enabled;
	public boolean marked;
	public boolean moving;
	// Layout hints of a run imported from the old format: its wrap width and whether it follows
	// the text.
	public int layoutMaxWidth;
	public boolean followText;

	public TextRun(int cacheId) {
		this.cacheId = cacheId;
	}

	public TextRun(int cacheId, StrokeData strokes, int offsetX, int offsetY, int extraWidth, int color, boolean needsRefresh,
			int secondaryColor, int level, boolean focused, boolean enabled, boolean marked, boolean moving) {
		this.cacheId = cacheId;
		this.strokes = strokes;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.extraWidth = extraWidth;
		this.color = color;
		this.needsRefresh = needsRefresh;
		this.secondaryColor = secondaryColor;
		this.level = level;
		this.focused = focused;
		this.enabled = enabled;
		this.marked = marked;
		this.moving = moving;
	}

	public final TextRun copy() {
		TextRun run = new TextRun(cacheId, strokes == null ? null : strokes.copy(), offsetX, offsetY, extraWidth, color, needsRefresh,
				secondaryColor, level, focused, enabled, marked, moving);
		run.layoutMaxWidth = layoutMaxWidth;
		run.followText = followText;
		return run;
	}

	public final void applyScale(float scale, Matrix matrix) {
		strokes.setScale(scale);
	}

	public final void setPosition(int color) {
		this.secondaryColor = color;
	}

	public final void setSelecting(boolean selecting) {
		strokes.selected = selecting;
	}
}
