/*
 * Flips the image view's selected state and stores the new state as the image-visible setting in
 * AppSettings.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;

final class ImageToggleClickListener implements View.OnClickListener {
    ImageToggleClickListener(ColorPicker picker, ImageView view) {
        panel = picker;
        imageView = view;
    }

    @Override
    public final void onClick(View view) {
        imageView.setSelected(!imageView.isSelected());
        AppSettings.setImageVisible(imageView.isSelected());
    }


    final ColorPicker panel;
    final ImageView imageView;
}
