// Stand-in for com.theartofdev.edmodo:android-image-cropper (not served): only
// CropImageView.RequestSizeOptions, the option the app passes to setRequestedSize.
package com.theartofdev.edmodo.cropper;

/**
 * Holds the output size options of the cropper.
 */
public final class CropImageView {
    private CropImageView() {
    }

    /** How the output is fitted into the requested size. */
    public enum RequestSizeOptions {
        NONE,
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }
}
