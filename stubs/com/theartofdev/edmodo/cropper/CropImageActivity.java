// Stand-in for com.theartofdev.edmodo:android-image-cropper (not served): the crop screen. It shows
// the picture turned by the initial rotation; a drag marks the crop rectangle (none: the whole
// picture), "Rotate" turns it by 90 degrees, "Crop" writes the result and returns it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The result intent carries the starting intent's extras and the output file under
 * CROP_IMAGE_EXTRA_RESULT. When nothing was changed the output is the source itself.
 */
public class CropImageActivity extends Activity {
    private Uri source;
    private Bitmap bitmap;
    private int rotation;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        bitmap = decode(source);
        if (bitmap == null) {
            // An undecodable source ends the crop with RESULT_CANCELED and no data. The library's
            // activity instead reports a failed load with its own error result code and the
            // exception in its result.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        rotation = getIntent().getIntExtra(CropImage.CROP_IMAGE_EXTRA_ROTATION, 0);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(this);
        cropView.setBitmap(rotated(bitmap, rotation));
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final LinearLayout buttons = new LinearLayout(this);
        final Button rotate = new Button(this);
        rotate.setText("Rotate");
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotation = (rotation + 90) % 360;
                cropView.setBitmap(rotated(bitmap, rotation));
            }
        });
        final Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCrop();
            }
        });
        buttons.addView(rotate);
        buttons.addView(crop);
        root.addView(buttons);
        setContentView(root);
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap rotated(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    final void finishCrop() {
        final Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        final Rect crop = cropView.getCropRect();
        // The size option extra is never read. The picture is only shrunk to fit inside both
        // sizes, whereas the library can also sample, stretch to fit or to the exact size, or,
        // under NONE, ignore the size.
        final int maxWidth = getIntent().getIntExtra(CropImage.CROP_IMAGE_EXTRA_MAX_WIDTH, 0);
        final int maxHeight = getIntent().getIntExtra(CropImage.CROP_IMAGE_EXTRA_MAX_HEIGHT, 0);
        final Bitmap shown = cropView.bitmap;
        Bitmap out = crop == null ? shown : Bitmap.createBitmap(shown, crop.left, crop.top, crop.width(), crop.height());
        if (maxWidth > 0 && maxHeight > 0 && (out.getWidth() > maxWidth || out.getHeight() > maxHeight)) {
            final float scale = Math.min((float) maxWidth / out.getWidth(), (float) maxHeight / out.getHeight());
            out = Bitmap.createScaledBitmap(out, Math.max(1, (int) (out.getWidth() * scale)), Math.max(1, (int) (out.getHeight() * scale)), true);
        }
        // The library saves each crop to an output file in the compress format of its options,
        // JPEG by default. It does not return the source unchanged or choose PNG from the source's
        // name as the lines below do.
        if (out == bitmap && "file".equals(source.getScheme())) {
            // Unchanged: the source is the result
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, source);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        final String name = source.getLastPathSegment() == null ? "" : source.getLastPathSegment().toLowerCase();
        final boolean png = name.endsWith(".png");
        final File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The result extra here is a bare Uri, while the library stores its ActivityResult parcel
        // under this key.
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }

    /** Shows the picture fitted in; a drag marks the crop rectangle. */
    static final class CropView extends View {
        Bitmap bitmap;
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint();
        private float downX, downY;
        private boolean marked;

        CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            marked = false;
            requestLayout();
            invalidate();
        }

        private void fit() {
            final float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            fit();
            canvas.drawBitmap(bitmap, matrix, null);
            if (marked) {
                canvas.drawRect(frame, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else {
                frame.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()), Math.max(downX, event.getX()), Math.max(downY, event.getY()));
                marked = frame.width() > 1 && frame.height() > 1;
                invalidate();
            }
            return true;
        }

        /** The marked rectangle in the picture's pixels, or null for the whole picture. */
        Rect getCropRect() {
            if (!marked || bitmap == null || getWidth() == 0) {
                return null;
            }
            fit();
            final Matrix inverse = new Matrix();
            matrix.invert(inverse);
            final RectF mapped = new RectF(frame);
            inverse.mapRect(mapped);
            final Rect rect = new Rect(Math.max(0, (int) mapped.left), Math.max(0, (int) mapped.top),
                    Math.min(bitmap.getWidth(), (int) mapped.right), Math.min(bitmap.getHeight(), (int) mapped.bottom));
            return rect.width() > 0 && rect.height() > 0 ? rect : null;
        }
    }
}
