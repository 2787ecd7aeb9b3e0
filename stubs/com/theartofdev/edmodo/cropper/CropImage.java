// Stand-in for com.theartofdev.edmodo:android-image-cropper (not served): CropImage, the entry of
// the cropper, with its ActivityBuilder and ActivityResult. Only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that starts CropImageActivity and reads the cropped file from its result.
 */
public final class CropImage {
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_ROTATION = "CROP_IMAGE_EXTRA_ROTATION";
    static final String CROP_IMAGE_EXTRA_MAX_WIDTH = "CROP_IMAGE_EXTRA_MAX_WIDTH";
    static final String CROP_IMAGE_EXTRA_MAX_HEIGHT = "CROP_IMAGE_EXTRA_MAX_HEIGHT";
    static final String CROP_IMAGE_EXTRA_SIZE_OPTIONS = "CROP_IMAGE_EXTRA_SIZE_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of a crop, or null when data holds none. */
    public static ActivityResult getActivityResult(Intent data) {
        final Uri uri = data == null ? null : (Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(uri);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int rotation;
        private int maxWidth;
        private int maxHeight;
        private CropImageView.RequestSizeOptions sizeOptions = CropImageView.RequestSizeOptions.NONE;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Degrees the picture is turned by before it is shown. */
        public ActivityBuilder setInitialRotation(int degrees) {
            rotation = degrees;
            return this;
        }

        /** The largest size of the output, kept within as options say. */
        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
            maxWidth = reqWidth;
            maxHeight = reqHeight;
            sizeOptions = options;
            return this;
        }

        public Intent getIntent(Context context) {
            final Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_ROTATION, rotation);
            intent.putExtra(CROP_IMAGE_EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(CROP_IMAGE_EXTRA_MAX_HEIGHT, maxHeight);
            intent.putExtra(CROP_IMAGE_EXTRA_SIZE_OPTIONS, sizeOptions.ordinal());
            return intent;
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The file holding the cropped picture. */
        public Uri getUri() {
            return uri;
        }
    }
}
