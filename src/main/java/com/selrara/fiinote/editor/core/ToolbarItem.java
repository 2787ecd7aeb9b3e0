/*
 * Mutable record for one toolbar button: two icons chosen by draw2's pressedState, a cell
 * rectangle rewritten every frame, id, label and long-press flag.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class ToolbarItem {
	public Drawable[] icons;
	public Rect bounds;
	public int id;
	public String label;
	public boolean delayed;
	public ToolbarItem(int id, Drawable icon1, Drawable icon2, String label, boolean delayed) {
		icons=new Drawable[2];
		bounds=new Rect();
		icons[0]=icon1;
		icons[1]=icon2;
		this.id=id;
		this.label=label;
		this.delayed=delayed;
	}
}
