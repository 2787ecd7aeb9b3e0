/*
 * Draws a triangular track from a point at the left padding to a 10 dp tall edge at the right. The
 * track uses the theme color at reduced alpha, and the normal SeekBar is drawn on top of it.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * The width bar: its track is a wedge that widens toward the larger sizes.
 */
public final class SizeSeekbar extends SeekBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wedge = new Path();

	public SizeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float center = getHeight() / 2f;
		float half = 5 * AppSettings.density;
		// Rewinding clears the previous wedge, so the path is rebuilt for the current size on each
		// draw.
		wedge.rewind();
		wedge.moveTo(left, center);
		wedge.lineTo(right, center - half);
		wedge.lineTo(right, center + half);
		wedge.close();
		// The mask keeps the RGB of the theme color; for an opaque theme color it leaves alpha
		// 0x60.
		paint.setColor(ThemePaints.defaultColor & 0x60FFFFFF);
		canvas.drawPath(wedge, paint);
		super.onDraw(canvas);
	}
}
