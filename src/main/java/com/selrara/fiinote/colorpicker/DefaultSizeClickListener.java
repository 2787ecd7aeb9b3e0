/*
 * Clears the picker's alpha value and toggles the note editor's panel. The activity is cast to
 * FiiNote without a check, so it must be the editor.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class DefaultSizeClickListener implements View.OnClickListener {
    DefaultSizeClickListener(ColorPicker picker, Activity activity) {
        panel = picker;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        panel.alphaValue = 0;
        ((FiiNote) activity).dataCache.togglePanel(true);
    }


    final ColorPicker panel;
    final Activity activity;
}
