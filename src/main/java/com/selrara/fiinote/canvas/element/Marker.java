package com.selrara.fiinote.canvas.element;

import android.graphics.RectF;
import android.view.View;

/**
 * A numbered region of the page overlay, with an optional title. It is no drawing element: the
 * layer keeps the markers in its ElementList.
 */
public final class Marker {
	public final RectF rect = new RectF();
	public String text;
	// The title was set but left empty.
	public boolean emptyText;
	// Corner the finger holds: 1 top right, 2 bottom right, 0 none.
	public transient int handle;
	// The view that edits the marker on screen, while there is one.
	public transient View view;
}
