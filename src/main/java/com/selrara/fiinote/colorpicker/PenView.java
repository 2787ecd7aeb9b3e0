/*
 * Draws a translucent rounded highlight behind the icon while the view is selected, then the
 * ImageView content.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * A pen icon; the selected one sits on a rounded highlight.
 */
public class PenView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// All highlights share this one color, set once.
		paint.setColor(0x4033B5E5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSelected()) {
			float radius = 4 * AppSettings.density;
			canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
		}
		// Calling super last keeps the icon above the highlight.
		super.onDraw(canvas);
	}
}
