/*
 * Draws a single line of content: a percentage readout, a styled text layout, or plain text over a
 * colored bar with an optional trailing icon. The percent readout wins whenever its value is in
 * the shown range. Font metrics are cached and refreshed when the typeface or style changes, and
 * drawing places the baseline from them.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.storage.AppSettings;

public class SimpleTextView extends View {

	private Drawable icon;
	private String text;
	private Paint bgPaint = new Paint();
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private StaticLayout layout;
	private Paint.FontMetrics fontMetrics;
	private boolean italic;
	/**
	 * Shown only when it is between 1 and 91 or above 101; other values show the text instead.
	 */
	private int percent;

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);

		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(13 * AppSettings.density);

		fontMetrics = new Paint.FontMetrics();
		textPaint.getFontMetrics(fontMetrics);
	}

	// Color of the bar drawn behind upright text.
	public final void setLineColor(int color) {
		bgPaint.setColor(color);
		invalidate();
	}

	public final void applyItalic() {
		italic = true;
		textPaint.setTextSkewX(-0.25f);
		textPaint.setTextSize(13 * AppSettings.density);
		textPaint.getFontMetrics(fontMetrics);
	}

	public final void setPercent(int p) {

		// A change is stored only when the new or old value is in the shown range. Example: going
		// from 95 to 100 keeps 95 and skips the redraw, which looks the same.
		if(percent != p)
			if((p > 0 && p < 92) || (p > 101) || (percent > 0 && percent < 92) || (percent > 101)) {
				percent = p;
				invalidate();
			}
	}

	public final void setTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		textPaint.getFontMetrics(fontMetrics);
		invalidate();
	}

	public final void setStyledText(CharSequence text) {

		// Only a SpannableStringBuilder is laid out, at a fixed width of 4096 px; other types or a
		// failed layout fall back to plain text.
		if(text instanceof SpannableStringBuilder)
			try {
				layout = MyStaticLayout.newStaticLayout(text, textPaint, 4096, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, false);
				this.text = null;
				icon = null;
				return;
			} catch (Exception e) {}

		layout = null;
		this.text = text.toString();
		this.icon = null;
	}

	public final void setText(String text) {
		layout = null;
		this.text = text;
		this.icon = null;
		invalidate();
	}

	public final void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// A baseline at -ascent puts the top of the glyphs at the view's top, 13dp in from the
		// left.
		if((percent > 0 && percent < 92) || (percent > 101))
			canvas.drawText(percent + "%", 13 * AppSettings.density, -fontMetrics.ascent, textPaint);
		else {
			String text = this.text;
			Drawable icon = this.icon;
			StaticLayout layout = this.layout;

			if (text != null || layout != null) {

				int w = getWidth();

				if (layout != null) {
					// Styled text is centered vertically using the font's full height.
					canvas.translate(13 * AppSettings.density, (getHeight() - (fontMetrics.bottom - fontMetrics.top))/2);
					layout.draw(canvas);
				} else {

					// The background bar spans the width and one line's height from ascent to
					// descent, and it is skipped for italic text.
					if(!italic)
						canvas.drawRect(0, 0, w, fontMetrics.descent - fontMetrics.ascent, bgPaint);

					canvas.drawText(text, 13 * AppSettings.density, -fontMetrics.ascent, textPaint);

					if (icon != null) {
						// The icon is a square of 13dp plus 1 px, placed 4dp past the end of the
						// text, with its bottom on the baseline.
						int left = (int)(17 * AppSettings.density + textPaint.measureText(text));
						int d = (int) (13 * AppSettings.density + 1);
						icon.setBounds(left, -(int) fontMetrics.ascent - d, left + d, -(int) fontMetrics.ascent);
						icon.draw(canvas);
					}
				}
			}
		}
	}
}
