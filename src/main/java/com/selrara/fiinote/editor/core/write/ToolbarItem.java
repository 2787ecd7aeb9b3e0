package com.selrara.fiinote.editor.core.write;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A button of the handwriting toolbar: an icon with its label, or a colour swatch (no icon, no
 * label). bounds is set by each layout pass.
 */
final class ToolbarItem {
	final int id;
	final Drawable icon;
	final String label;
	final boolean isColor;
	final Rect bounds = new Rect();

	ToolbarItem(int id, Drawable icon, String label, boolean isColor) {
		this.id = id;
		this.icon = icon;
		this.label = label;
		this.isColor = isColor;
	}
}
