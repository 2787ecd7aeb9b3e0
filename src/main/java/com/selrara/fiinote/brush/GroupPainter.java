package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.GroupHeader;

/**
 * Painter of groups (60) and of the header record inside a group (61): a group draws its
 * children with the painters of their types.
 */
public final class GroupPainter extends ColorConstants {

	public GroupPainter(int type) {
		super(type);
	}

	@Override
	public DrawElement createElement(int color, float[] points, float zoom) {
		return type == 61 ? new GroupHeader() : new GroupElement();
	}

	@Override
	public void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float scale, String noteDir, String noteName, boolean rtl, int mode, boolean export) {
		if (!(element instanceof GroupElement)) {
			return;
		}
		for (DrawElement child : ((GroupElement)element).children) {
			registry.get(child.type).draw(context, registry, canvas, child, path, scale, noteDir, noteName, rtl, mode, export);
		}
	}
}
