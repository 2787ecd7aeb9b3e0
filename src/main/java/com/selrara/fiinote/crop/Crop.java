/*
 * Reads the picture path, rotation and options from the intent extras and decodes the picture,
 * bounded by the screen's longer side and the memory limit; with no path or no result the activity
 * finishes before building any view. CropView fits the turned picture into its area, storing zoom
 * and offsets on the activity, and turns drags into the crop rectangle. save falls back to the
 * shown picture's bounds when no rectangle is marked, names a temp output file and runs
 * CropSaveTask behind a progress dialog. The done flag keeps a second save from starting while a
 * task is unfinished, and keeps onDestroy from recycling the bitmap then.
 */
package com.selrara.fiinote.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;

/**
 * The app's own crop screen, used below API 10. It shows the picture of CROP_PATH turned by
 * CROP_ROTATION; a drag marks the crop rectangle (none: the whole picture), the bar sets the
 * output size and CropSaveTask writes the result. left, top, right and bottom hold the rectangle in
 * view pixels until the task maps them to the picture.
 */
public class Crop extends Activity {

	String imagePath;
	String sourceUrl;
	String sourceUrlTitle;
	int rotation;
	boolean fitWidth;
	// Output size: sizeLevel * 5 + 25 percent
	int sizeLevel = 15;
	int left, top, right, bottom;
	// Shown pixels per pixel of the picture
	float zoom;
	final Matrix matrix = new Matrix();
	boolean done;

	private CachedBitmap shown;
	private CropView view;
	private CropSaveTask saveTask;

	/** The decode sample size that still gives percent of the picture's size. */
	static int sampleSizeFor(int percent) {
		// With percent = sizeLevel * 5 + 25 (25 to 100): level 0 gives 25 and size 4, level 5
		// gives 50 and size 2, level 6 gives 55 and size 1.
		return percent <= 25 ? 4 : percent <= 50 ? 2 : 1;
	}

	/** Shows the picture again, turned by the current rotation. */
	static void updateView(Crop crop) {
		// A marked rectangle is in view pixels of the old orientation, so it is dropped; the next
		// onDraw lays the picture out again.
		crop.view.rectSet = false;
		crop.view.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePath = getIntent().getStringExtra("CROP_PATH");
		rotation = getIntent().getIntExtra("CROP_ROTATION", 0);
		fitWidth = getIntent().getBooleanExtra("FIT2WIDTH", false);
		sourceUrl = getIntent().getStringExtra("CROP_URL");
		sourceUrlTitle = getIntent().getStringExtra("CROP_URL_TITLE");
		// CROP_LOW starts at level 5, which is 5 * 5 + 25 = 50 percent, instead of level 15, which
		// is 100 percent.
		if (getIntent().getBooleanExtra("CROP_LOW", false)) {
			sizeLevel = 5;
		}
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		shown = imagePath == null ? null : BitmapCache.decode(FileUtils.toFile(imagePath),
				Math.max(metrics.widthPixels, metrics.heightPixels), AppSettings.memoryLimit(Integer.MAX_VALUE), 1);
		if (shown == null) {
			finish();
			return;
		}
		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		view = new CropView(this);
		// Height 0 with weight 1 gives the crop view all the height the size bar and the buttons
		// leave.
		root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		final SeekBar size = new SeekBar(this);
		// Progress 0 to 15 matches sizeLevel's range, which is 25 to 100 percent in steps of 5.
		size.setMax(15);
		size.setProgress(sizeLevel);
		size.setOnSeekBarChangeListener(new SizeListener(this));
		root.addView(size);
		final LinearLayout buttons = new LinearLayout(this);
		final ImageButton rotate = new ImageButton(this);
		rotate.setImageResource(R.drawable.icon_gesture_rotate);
		rotate.setOnClickListener(new RotateListener(this));
		final Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new SaveListener(this));
		buttons.addView(rotate);
		buttons.addView(save);
		root.addView(buttons);
		setContentView(root);
	}

	final void rotate() {
		// Steps through 0, 90, 180 and 270, then back to 0.
		rotation = (rotation + 90) % 360;
		updateView(this);
	}

	/** Starts the save with the marked rectangle, or the whole picture. */
	final void save() {
		// A task that exists and is not done means a save is running, so the click is ignored.
		if (saveTask != null && !done) {
			return;
		}
		// Refreshes zoom and the offsets for the current view size and rotation before anything
		// below reads them.
		view.layoutPicture();
		if (!view.rectSet) {
			// No marked rectangle means the whole shown picture: from the offset to the offset
			// plus the shown size.
			left = (int) view.offsetX;
			top = (int) view.offsetY;
			right = (int) (view.offsetX + view.shownWidth);
			bottom = (int) (view.offsetY + view.shownHeight);
		}
		done = false;
		final File dir = StoragePaths.getTempFile();
		dir.mkdirs();
		final String name = FileUtils.toFile(imagePath).getName();
		// The extension follows the source: .png stays .png, and anything else gets .jpg.
		final File output = new File(dir, "crop_" + System.currentTimeMillis() + (name.toLowerCase().endsWith(".png") ? ".png" : ".jpg"));
		// The rectangle's width in pixels of the picture
		final float viewWidth = Math.abs(right - left) / zoom;
		// For example, a rectangle 300 view pixels wide at zoom 0.5 is 600 pixels of the picture;
		// the view offsets go to the task along with it.
		saveTask = new CropSaveTask(this, viewWidth, getResources().getDisplayMetrics(), view.offsetX, view.offsetY, output);
		new TaskProgressDialog<Object>(this, R.string.str_please_wait, -1, saveTask).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// While a started save is not done the bitmap is left alone.
		if (shown != null && (saveTask == null || done)) {
			shown.bitmap.recycle();
		}
	}

	/** The turned picture fitted into the view; a drag marks the rectangle. */
	static final class CropView extends View {
		final Crop crop;
		final Paint paint = new Paint();
		float offsetX, offsetY, shownWidth, shownHeight;
		boolean rectSet;
		private int downX, downY;

		CropView(Crop crop) {
			super(crop);
			this.crop = crop;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2 * AppSettings.density);
		}

		/** Works out zoom, the offset and the shown size for the current rotation. */
		final void layoutPicture() {
			final Bitmap bitmap = crop.shown.bitmap;
			// A quarter turn swaps the picture's width and height.
			final boolean turned = crop.rotation == 90 || crop.rotation == 270;
			final float width = (turned ? bitmap.getHeight() : bitmap.getWidth()) * crop.shown.scale;
			final float height = (turned ? bitmap.getWidth() : bitmap.getHeight()) * crop.shown.scale;
			// The smaller ratio fits the whole picture: in a 1000 by 1600 view, a 2000 by 2000
			// picture gets zoom min(0.5, 0.8) = 0.5, is shown at 1000 by 1000, and gets offsetX 0
			// and offsetY 300.
			crop.zoom = Math.min(getWidth() / width, getHeight() / height);
			shownWidth = width * crop.zoom;
			shownHeight = height * crop.zoom;
			offsetX = (getWidth() - shownWidth) / 2;
			offsetY = (getHeight() - shownHeight) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Before the first layout the view has no size to fit into, and a recycled bitmap
			// cannot be drawn.
			if (getWidth() == 0 || crop.shown.bitmap.isRecycled()) {
				return;
			}
			layoutPicture();
			final Bitmap bitmap = crop.shown.bitmap;
			final float scale = crop.zoom * crop.shown.scale;
			final Matrix matrix = new Matrix();
			// Turning about the bitmap's centre leaves a quarter-turned picture off the origin.
			// For a 400 by 200 bitmap, trans is -100, which moves x from 100 to 300 onto 0 to 200
			// and y from -100 to 300 onto 0 to 400.
			matrix.postRotate(crop.rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			if (crop.rotation == 90 || crop.rotation == 270) {
				final float trans = (bitmap.getHeight() - bitmap.getWidth()) / 2f;
				matrix.postTranslate(trans, -trans);
			}
			// The scale and offset come after the turn, so they apply to the turned picture in
			// view pixels.
			matrix.postScale(scale, scale);
			matrix.postTranslate(offsetX, offsetY);
			canvas.drawBitmap(bitmap, matrix, null);
			if (rectSet) {
				canvas.drawRect(crop.left, crop.top, crop.right, crop.bottom, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches are clamped to the shown picture, so the rectangle never reaches past it.
			final int x = (int) Math.max(offsetX, Math.min(offsetX + shownWidth, event.getX()));
			final int y = (int) Math.max(offsetY, Math.min(offsetY + shownHeight, event.getY()));
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = x;
				downY = y;
			} else {
				crop.left = Math.min(downX, x);
				crop.top = Math.min(downY, y);
				crop.right = Math.max(downX, x);
				crop.bottom = Math.max(downY, y);
				// A rectangle of 1 pixel or less either way counts as none, so a plain tap leads
				// to saving the whole picture.
				rectSet = crop.right - crop.left > 1 && crop.bottom - crop.top > 1;
				invalidate();
			}
			// Consuming the press keeps the following moves coming to this view.
			return true;
		}
	}

	static final class RotateListener implements View.OnClickListener {
		final Crop crop;

		RotateListener(Crop crop) {
			this.crop = crop;
		}

		@Override
		public final void onClick(View v) {
			crop.rotate();
		}
	}

	static final class SaveListener implements View.OnClickListener {
		final Crop crop;

		SaveListener(Crop crop) {
			this.crop = crop;
		}

		@Override
		public final void onClick(View v) {
			crop.save();
		}
	}

	static final class SizeListener implements SeekBar.OnSeekBarChangeListener {
		final Crop crop;

		SizeListener(Crop crop) {
			this.crop = crop;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only stores the level and redraws nothing; the output size follows the bar only when
			// a save starts.
			crop.sizeLevel = progress;
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
