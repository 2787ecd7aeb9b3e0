package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

/**
 * The saturation and value plane of one hue: saturation grows to the right and value to the top.
 * The cursor is a 12 dp square at cursorX, cursorY; -1 means none.
 */
public final class HueView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] hsv = new float[3];
	private Bitmap plane;
	private int hue = -1;
	public int cursorX = -1;
	public int cursorY = -1;

	public HueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(int hue) {
		if (this.hue != hue) {
			this.hue = hue;
			plane = null;
			invalidate();
		}
	}

	/**
	 * Drops the plane bitmap; it is built again on the next draw.
	 */
	public void release() {
		if (plane != null) {
			plane.recycle();
			plane = null;
		}
	}

	// The plane at a tenth of the view size, scaled up when drawn.
	private Bitmap buildPlane(int width, int height) {
		int w = Math.max(width / 10, 2);
		int h = Math.max(height / 10, 2);
		int[] pixels = new int[w * h];
		hsv[0] = Math.max(hue, 0);
		for (int y = 0; y < h; ++y) {
			hsv[2] = 1.0f - (float)y / (h - 1);
			for (int x = 0; x < w; ++x) {
				hsv[1] = (float)x / (w - 1);
				pixels[y * w + x] = Color.HSVToColor(hsv);
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (plane == null) {
			plane = buildPlane(getWidth(), getHeight());
		}
		paint.setFilterBitmap(true);
		canvas.drawBitmap(plane, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), paint);
		if (cursorX != -1) {
			float half = 6 * AppSettings.density;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(AppSettings.density);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(cursorX - half + 1, cursorY - half + 1, cursorX + half - 1, cursorY + half - 1, paint);
			paint.setColor(0xFF000000);
			canvas.drawRect(cursorX - half, cursorY - half, cursorX + half, cursorY + half, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
