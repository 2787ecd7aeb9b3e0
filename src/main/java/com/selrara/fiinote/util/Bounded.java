package com.selrara.fiinote.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.DrawElement;

import com.selrara.fiinote.storage.NoteDocument;

import java.io.File;

/**
 * A placed image, in the text or on the canvas, that the picture viewer can show.
 */
public interface Bounded {
	RectF getBounds();
	float getLeft();
	float getTop();
	float getWidth();
	float getHeight();
	/** The image file, resolved against the note's attachment folder when relative. */
	File resolveFile(NoteDocument doc);
	/** The stored path of the image, or null. */
	String getImagePath();
	/** The link attached to the image, or null. */
	String getLinkUrl();
	/**
	 * Draws the image in its own coordinates; noteDir and noteName locate its files. A drawing
	 * element draws through its painter.
	 */
	default void draw(Context context, ColorRegistry registry, Canvas canvas, String noteDir, String noteName) {
		if (this instanceof DrawElement) {
			DrawElement element = (DrawElement) this;
			registry.get(element.type).draw(context, registry, canvas, element, new Path(), 1.0F, noteDir, noteName, false, 1, false);
		}
	}
}
