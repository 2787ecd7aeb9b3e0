package com.selrara.fiinote.brush;

import android.text.TextPaint;

/**
 * Draws the text in its color.
 */
public final class TextTintSpan extends ColorLabelSpan {

	public TextTintSpan(int color) {
		super(color);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setColor(color);
	}
}
