package com.selrara.fiinote.brush;

import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * A span whose color may be changed while it sits in the text.
 */
public abstract class ColorLabelSpan extends CharacterStyle implements UpdateAppearance {
	public int color;

	protected ColorLabelSpan(int color) {
		this.color = color;
	}
}
