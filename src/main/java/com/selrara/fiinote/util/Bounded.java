package com.selrara.fiinote.util;

import android.graphics.RectF;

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
}
