package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * A text chip of a RectTextViewGroup: one line of centered text, shrunk to fit, inside a rounded frame. A frame
 * color of 0 draws no frame.
 */
public class RectangleTextView extends TextView {
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int frameColor = 0x80808080;

	public RectangleTextView(Context context) {
		super(context);
		setMaxLines(1);
		setGravity(Gravity.CENTER);
		// a word longer than the chip shrinks to fit it, down to 8sp
		setAutoSizeTextTypeUniformWithConfiguration(8, (int) (getTextSize() / getResources().getDisplayMetrics().scaledDensity), 1, TypedValue.COMPLEX_UNIT_SP);
		framePaint.setStyle(Paint.Style.STROKE);
	}

	public void setFrameColor(int color) {
		this.frameColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frameColor != 0) {
			float half = AppSettings.density / 2;
			framePaint.setColor(frameColor);
			framePaint.setStrokeWidth(AppSettings.density);
			canvas.drawRoundRect(half, half, getWidth() - half, getHeight() - half, 3 * AppSettings.density, 3 * AppSettings.density, framePaint);
		}
		super.onDraw(canvas);
	}
}
