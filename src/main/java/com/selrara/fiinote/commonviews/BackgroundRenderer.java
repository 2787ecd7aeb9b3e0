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

import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

import java.io.File;

/**
 * The paper behind a page: a color, and optionally a texture tiled over it. The texture is a
 * built-in paper or a picture of the backgrounds folder named by the paper style; the paper type
 * sets how many tiles fit across the shorter screen side.
 */
public final class BackgroundRenderer {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private Drawable texture;
	public int color = 0xFFF7F7F7;
	private int tileSize;
	private static final int[] PAPERS = {R.drawable.abc_ic_search_api_material, R.drawable.abc_ic_menu_share_mtrl_alpha,
			R.drawable.abc_ic_star_black_36dp, R.drawable.abc_ic_star_half_black_16dp, R.drawable.abc_ic_star_half_black_48dp,
			R.drawable.abc_item_background_holo_dark, R.drawable.abc_ic_menu_paste_mtrl_am_alpha, R.drawable.widget_background_alt, R.drawable.widget_background,
			R.drawable.abc_ic_menu_selectall_mtrl_alpha};

	/**
	 * A built-in paper ("/1" to "/a", the pictures the widgets draw for them), else the picture of
	 * that name in the backgrounds folder; null when there is none.
	 */
	public static Drawable loadDrawable(Context context, String name) {
		int paper = name.length() == 2 && name.charAt(0) == '/' ? "123456789a".indexOf(name.charAt(1)) : -1;
		if (paper != -1)
			return context.getResources().getDrawable(PAPERS[paper]);
		File file = new File(StoragePaths.getBackgroundDir() + name);
		return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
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
