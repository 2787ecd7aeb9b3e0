package com.selrara.fiinote.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;

/**
 * Marks the matches of the last in-note search (query, set by FiiNote.search) over the page
 * text. The page view calls beforeDraw with the top of its text and afterDraw with its left edge
 * once the text is drawn.
 */
public final class InlineDecorator {
	private final FiiNote note;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float top;
	public String query;

	public InlineDecorator(FiiNote note) {
		this.note = note;
		paint.setColor(0x66FFD700);
	}

	public final void beforeDraw(float top) {
		this.top = top;
	}

	public final void afterDraw(Canvas canvas, float left) {
		Layout layout = note.editor.getLayout();
		if (query == null || query.length() == 0 || layout == null)
			return;
		String text = note.editor.getText().toString().toLowerCase();
		canvas.save();
		canvas.translate(left, top);
		for (int at = text.indexOf(query); at != -1; at = text.indexOf(query, at + query.length())) {
			layout.getSelectionPath(at, at + query.length(), path);
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}
}
