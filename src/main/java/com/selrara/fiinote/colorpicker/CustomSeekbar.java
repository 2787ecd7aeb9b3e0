/*
 * Draws a 6 dp tall rounded track shaded from fully transparent to the opaque form of the set
 * color. SeekBar then draws its own parts over the track.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.storage.AppSettings;

/**
 * The opacity bar: its track runs from transparent to the opaque color.
 */
public final class CustomSeekbar extends SeekBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = 0xFF000000;

	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		// Alpha is forced to full, so the right end of the gradient is opaque whatever alpha the
		// caller passes.
		this.color = color | 0xFF000000;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float half = 3 * AppSettings.density;
		float center = getHeight() / 2f;
		// Masking with 0xFFFFFF keeps the same RGB with zero alpha for the left end.
		paint.setShader(new LinearGradient(left, 0, right, 0, color & 0xFFFFFF, color, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(left, center - half, right, center + half, half, half, paint);
		super.onDraw(canvas);
	}
}
