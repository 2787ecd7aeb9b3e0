package com.selrara.fiinote.brush;

import android.text.TextPaint;

/**
 * Backs the text with a swatch of its color.
 */
public final class SwatchSpan extends ColorLabelSpan {

	public SwatchSpan(int color) {
		super(color);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.bgColor = color;
	}
}
