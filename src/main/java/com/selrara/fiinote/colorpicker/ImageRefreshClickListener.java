/*
 * Flips the view's selected state and stores it as the refresh setting, then redraws the note
 * editor and updates its drawer. The activity is cast to FiiNote without a check, so it must be
 * the editor.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ImageRefreshClickListener implements View.OnClickListener {
    ImageRefreshClickListener(ColorPicker picker, ImageView view, Activity activity) {
        panel = picker;
        imageView = view;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The view's selected state is what gets stored, read back right after it is flipped.
        imageView.setSelected(!imageView.isSelected());
        AppSettings.setRefreshEnabled(imageView.isSelected());
        ((FiiNote) activity).editor.invalidate();
        ((FiiNote) activity).drawerController.update();
    }


    final ColorPicker panel;
    final ImageView imageView;
    final Activity activity;
}
