/*
 * Crops, rotates and rescales an image into an output file, then reports the outcome to the crop
 * screen. cropToFile decodes the source, maps the crop rectangle from view coordinates to bitmap
 * coordinates, draws through crop.matrix into a new bitmap and saves it. It returns a Boolean,
 * which onResult casts back from its argument. The task writes into the Crop object it holds,
 * overwriting its rectangle, matrix, done flag and rotation.
 */
package com.selrara.fiinote.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class CropSaveTask implements Task {

	final Crop crop;
	final float viewWidth;
	final DisplayMetrics metrics;
	final float offsetX;
	final float offsetY;
	final File outputFile;

	CropSaveTask(Crop crop, float viewWidth, DisplayMetrics metrics, float offsetX, float offsetY,
			File outputFile) {
		this.crop = crop;
		this.viewWidth = viewWidth;
		this.metrics = metrics;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.outputFile = outputFile;
	}

	@Override
	public final Object execute() {
		return cropToFile();
	}

	private Boolean cropToFile() {
		// Output size as a percent of the decoded bitmap: sizeLevel 0 gives 25 and sizeLevel 15
		// gives 100.
		int maxDim = crop.sizeLevel * 5 + 25;
		int sampleSize = Crop.sampleSizeFor(maxDim);
		int maxSize = AppSettings.memoryLimit(Integer.MAX_VALUE);
		final CachedBitmap cached = BitmapCache.decode(FileUtils.toFile(crop.imagePath),
				Integer.MAX_VALUE, maxSize, sampleSize);
		if (cached == null) {
			return false;
		}

		// Example: maxDim 50 with cached.scale 0.8 gives a scale of 0.4.
		float scale = (float) maxDim * cached.scale / 100;
		// When the view is wider than the screen, scale is capped; a screen of 1080, a view of
		// 2160 and cached.scale 1 give a cap of 0.5.
		if (crop.fitWidth && viewWidth > metrics.widthPixels) {
			float renderedByWidth = (float) metrics.widthPixels * cached.scale / viewWidth;
			if (renderedByWidth < scale) {
				scale = renderedByWidth;
			}
		}

		// Map the crop rectangle from view coordinates to bitmap coordinates
		crop.left = (int) ((crop.left - offsetX) / (cached.scale * crop.zoom));
		crop.right = (int) ((crop.right - offsetX) / (cached.scale * crop.zoom));
		crop.top = (int) ((crop.top - offsetY) / (cached.scale * crop.zoom));
		crop.bottom = (int) ((crop.bottom - offsetY) / (cached.scale * crop.zoom));
		// Example of the mapping: left 300, offsetX 100, cached.scale 0.5 and zoom 2 give 200.
		// Only left and top are clamped at zero, and only right and bottom at the far edge.
		if (crop.left < 0)
			crop.left = 0;
		if (crop.top < 0)
			crop.top = 0;

		// For 90 and 270 degrees the bitmap's width and height swap, because the rectangle is
		// measured in the rotated image.
		int maxWidth = (crop.rotation == 0 || crop.rotation == 180) ? cached.bitmap
				.getWidth() : cached.bitmap.getHeight();
		int maxHeight = (crop.rotation == 0 || crop.rotation == 180) ? cached.bitmap
				.getHeight() : cached.bitmap.getWidth();
		if (crop.right > maxWidth)
			crop.right = maxWidth;
		if (crop.bottom > maxHeight)
			crop.bottom = maxHeight;

		CachedBitmap target = null;
		try {
			// abs tolerates a reversed rectangle, and adding 0.5 before the cast rounds; a
			// 200-pixel width at scale 0.4 gives 80.5, stored as 80.
			target = BitmapCache.acquire((int)(Math.abs(crop.right - crop.left) * scale + 0.5f), (int)(Math.abs(crop.bottom - crop.top) * scale + 0.5f), 0);

			// The reset clears any transform left in crop.matrix, since every post call below
			// composes onto it.
			crop.matrix.reset();
			Canvas canvas = new Canvas(target.bitmap);
			if (crop.rotation != 0) {
				crop.matrix.postRotate(crop.rotation, cached.bitmap.getWidth() / 2f,
						cached.bitmap.getHeight() / 2f);
			}
			// Rotating about the centre leaves a quarter-turned image offset by half the size
			// difference. For a 400x200 bitmap the rotated bounds start at (100,-100), and
			// translating by (-100,100) moves them to the origin.
			if (crop.rotation == 90 || crop.rotation == 270) {
				float trans = (cached.bitmap.getHeight() - cached.bitmap.getWidth()) / 2f;
				crop.matrix.postTranslate(trans, -trans);
			}
			// The crop's top-left goes to the origin, then everything is scaled by scale divided
			// by target.scale.
			crop.matrix.postTranslate(-crop.left, -crop.top);
			scale /= target.scale;
			crop.matrix.postScale(scale, scale);

			canvas.drawBitmap(cached.bitmap, crop.matrix, ThemePaints.maskPaint);
			return BitmapCache.saveBitmap(target.bitmap, outputFile, crop.imagePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG);
		} catch (Throwable th) {
			return false;
		} finally {
			// This runs after the save has produced its return value, so both bitmaps are recycled
			// on every path and done is set even on failure.
			crop.done = true;
			cached.bitmap.recycle();
			if (target != null) {
				target.bitmap.recycle();
			}

		}
	}

	@Override
	public final void onResult(Object result) {
		Boolean ok = (Boolean) result;
		if (ok != null && ok) {
			Intent data = new Intent();
			data.putExtra("CROP_PATH", crop.imagePath);
			if (crop.sourceUrl != null) {
				data.putExtra("CROP_URL", crop.sourceUrl);
				if (crop.sourceUrlTitle != null) {
					data.putExtra("CROP_URL_TITLE", crop.sourceUrlTitle);
				}
			}
			// Rotation is reset and the view refreshed before the extra is written, so
			// CROP_ROTATION is always 0.
			crop.rotation = 0;
			Crop.updateView(crop);
			data.putExtra("CROP_ROTATION", crop.rotation);
			data.putExtra("CROP_RESULT_PATH", outputFile.getAbsolutePath());
			// CUSTOM_INT is forwarded only when the launching intent carried it.
			if (crop.getIntent().hasExtra("CUSTOM_INT")) {
				data.putExtra("CUSTOM_INT",
						crop.getIntent().getIntExtra("CUSTOM_INT", -1));
			}
			crop.setResult(Activity.RESULT_OK, data);
		}
		// Eviction and finish also run on failure, and in that case no result is set here.
		BitmapCache.loader.evict(FileUtils.toFile(crop.imagePath).getName());
		crop.finish();
	}
}
