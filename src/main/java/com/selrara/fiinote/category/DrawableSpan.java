package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Draws a drawable in place of its character. size is the drawn height in pixels: 0 takes the
 * height of the text, -2 (WRAP_CONTENT) the drawable's own size. padding adds that many dp of
 * space after it, and a background colour other than 0 fills the space behind it, as a
 * BackgroundColorSpan does for the text around it.
 */
public class DrawableSpan extends ReplacementSpan {
	private final Drawable drawable;
	private final int padding;
	private final int size;
	private final int background;

	public DrawableSpan(Drawable drawable) {
		this(drawable, 0, -2, 0);
	}

	public DrawableSpan(Drawable drawable, byte padding) {
		this(drawable, padding, -2, 0);
	}

	public DrawableSpan(Drawable drawable, int padding, int size) {
		this(drawable, padding, size, 0);
	}

	public DrawableSpan(Drawable drawable, int padding, int size, int background) {
		this.drawable = drawable;
		this.padding = padding;
		this.size = size;
		this.background = background;
	}

	private int height(Paint paint) {
		if (size == 0) {
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			return fm.descent - fm.ascent;
		}
		return size > 0 ? size : drawable.getIntrinsicHeight();
	}

	private int width(Paint paint) {
		int h = height(paint);
		int iw = drawable.getIntrinsicWidth(), ih = drawable.getIntrinsicHeight();
		// Keeps the drawable's proportions; one without a size is drawn square
		return iw <= 0 || ih <= 0 ? h : h * iw / ih;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		int h = height(paint);
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			fm.ascent = pfm.ascent;
			fm.descent = pfm.descent;
			fm.top = pfm.top;
			fm.bottom = pfm.bottom;
			// A drawable taller than the text makes the line taller, centred on the text
			int extra = h - (pfm.descent - pfm.ascent);
			if (extra > 0) {
				fm.ascent -= extra / 2;
				fm.top = fm.ascent;
				fm.descent += extra - extra / 2;
				fm.bottom = fm.descent;
			}
		}
		return width(paint) + (int) (padding * AppSettings.density);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		int w = width(paint);
		int h = height(paint);
		if (background != 0) {
			int color = paint.getColor();
			paint.setColor(background);
			canvas.drawRect(x, top, x + w + padding * AppSettings.density, bottom, paint);
			paint.setColor(color);
		}
		int t = (top + bottom - h) / 2;
		drawable.setBounds((int) x, t, (int) x + w, t + h);
		drawable.draw(canvas);
	}
}
