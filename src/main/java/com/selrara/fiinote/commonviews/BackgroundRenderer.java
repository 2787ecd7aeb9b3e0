package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * The paper behind a page: a color, and optionally a texture tiled over it. The texture is a
 * drawable resource or an image file named by the paper style; the paper type sets how many tiles
 * fit across the shorter screen side.
 */
public final class BackgroundRenderer {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private Drawable texture;
	public int color = 0xFFF7F7F7;
	private int tileSize;

	/**
	 * A resource drawable of that name, else the image file at that path; null when neither
	 * exists.
	 */
	public static Drawable loadDrawable(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id != 0) {
			return context.getResources().getDrawable(id);
		}
		if (new File(name).exists()) {
			return Drawable.createFromPath(name);
		}
		return null;
	}

	/**
	 * Fills the canvas with the opaque color and lays the drawable over it, tiled when it is a
	 * bitmap and stretched otherwise.
	 */
	public static void drawImage(Canvas canvas, int width, int height, Drawable drawable, int color) {
		canvas.drawColor(0xFF000000 | color);
		if (drawable instanceof BitmapDrawable) {
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			canvas.drawRect(0, 0, width, height, paint);
		} else {
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
	}

	/**
	 * name is the paper style, null for a plain color; size is the shorter screen side.
	 */
	public void prepare(Context context, String name, int color, int type, int size) {
		this.color = color;
		this.texture = name == null ? null : loadDrawable(context, name);
		this.tileSize = size / Math.max(type, 1);
	}

	public boolean hasImage() {
		return texture != null;
	}

	public void draw(Canvas canvas, int width, int height) {
		canvas.drawColor(0xFF000000 | color);
		if (texture instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)texture).getBitmap();
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			float scale = (float)tileSize / bitmap.getWidth();
			matrix.setScale(scale, scale);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			canvas.drawRect(0, 0, width, height, paint);
		} else if (texture != null) {
			texture.setBounds(0, 0, width, height);
			texture.draw(canvas);
		}
	}

	/**
	 * Width of the paper when it is a stretched picture, else 0: tiled paper has no edge.
	 */
	public int getContentWidth(int width, int height) {
		return texture != null && !(texture instanceof BitmapDrawable) ? width : 0;
	}

	public int getContentHeight(int width, int height) {
		return texture != null && !(texture instanceof BitmapDrawable) ? height : 0;
	}

	public void release() {
		texture = null;
		paint.setShader(null);
	}
}
