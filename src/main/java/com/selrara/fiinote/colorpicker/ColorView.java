/*
 * Draws one palette swatch: a rounded fill inset 3 dp with a faint outline, a wider frame in the
 * theme color while selected, and badge dots in the top right corner. setColor and setBadge store
 * their value and invalidate, so the next onDraw shows it.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * A palette swatch. Its tag is the slot number as a string; a selected swatch gets a frame, and a
 * badge number above 0 draws that many dots in its corner.
 */
public final class ColorView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int color;
	private int badge;

	public ColorView(Context context, String tag) {
		super(context);
		setTag(tag);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setBadge(int badge) {
		this.badge = badge;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = 3 * AppSettings.density;
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		float radius = 3 * AppSettings.density;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(AppSettings.density);
		paint.setColor(0x40808080);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (isSelected()) {
			paint.setStrokeWidth(2 * AppSettings.density);
			paint.setColor(ThemePaints.defaultColor);
			// A negative inset grows the rect by half the inset on each side, so the selection
			// frame sits outside the outline.
			rect.inset(-inset / 2, -inset / 2);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		// The dots contrast with the swatch: black when the packed RGB value exceeds 0x808080,
		// else white, so the red byte decides most cases.
		paint.setColor((color & 0xFFFFFF) > 0x808080 ? 0xFF000000 : 0xFFFFFFFF);
		for (int i = 0; i < badge; ++i) {
			// Dots run leftward 3 dp apart, starting 6 dp inside the right edge; at density 2 and
			// width 100, dot 0 is at x 88 and dot 1 at x 82.
			canvas.drawCircle(getWidth() - inset * 2 - i * 3 * AppSettings.density, inset * 2, AppSettings.density, paint);
		}
	}
}
