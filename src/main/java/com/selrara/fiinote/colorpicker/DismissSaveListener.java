/*
 * Saves the popup's choices when it closes, in a single committed edit. The edit holds the pen
 * style, the paint size, the chosen color in a recent slot, and the colors of views 8 to 15. It
 * then applies the selected brush's colors and redraws the editor. For selected index 75 or 9
 * outside stylus mode, it launches a key action instead and saves nothing.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.content.SharedPreferences;

import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

final class DismissSaveListener implements android.widget.PopupWindow.OnDismissListener {
    DismissSaveListener(ColorPickerPopup popup, ColorView[] views) {
        picker = popup;
        colorViews = views;
    }

    @Override
    public final void onDismiss() {
        if ((picker.selectedIndex == 75 || picker.selectedIndex == 9) && !AppSettings.isStylusMode(picker.context)) {
            EditorIntentHandler.launchKeyAction((Activity) picker.context, true);
        } else {
            SharedPreferences.Editor editor = ((InputHost) picker.context)
                    .getColorPalette().prefs.edit();

            // ExtendedInputHost contexts keep their stored pen style; only the size and colors are
            // written for them.
            if (!(picker.context instanceof ExtendedInputHost)) {
                ((InputHost) picker.context)
                        .getColorPalette().putPenStyle(editor, picker.selectedIndex);
            }

            ColorPickerPrefs.putPaintSize(editor, picker.selectedIndex, picker.alpha);
            int colorIndex = ((InputHost) picker.context)
                    .getColorPalette().getColorIndex();
            // A palette slot below 100 is swapped for recent slot 100, so the chosen color never
            // overwrites the fixed palette.
            if (colorIndex < 100) {
                colorIndex = 100;
                ColorPickerPrefs.putColorIndex(editor, 100);
            }
            ColorPickerPrefs.putColor(editor, String.valueOf(colorIndex),
                    picker.colorValue);

            // Each of views 8 to 15 is saved under its own tag as the slot key, so those tags must
            // be slot numbers.
            for (int i = 8; i <= 15; i++) {
                ColorPickerPrefs.putColor(editor,
                        (String) colorViews[i].getTag(),
                        colorViews[i].getColor());
            }

            // Committed synchronously before applyColors runs, so the new values are already in
            // the preferences when it does.
            editor.commit();
            ((ColorItem) ColorRegistry.ColorPickerBinder
                    .get(picker.selectedIndex))
                    .applyColors(picker.context, ((InputHost) picker.context)
                            .getColorPalette());
            // Only the note editor refreshes its drawer and resets its layer cache state; every
            // host is redrawn.
            if (picker.context instanceof FiiNote) {
                ((FiiNote) picker.context).drawerController
                        .refresh(AppSettings.currentNote != null
                                && AppSettings.currentNote.isItalic());
                ((InputHost) picker.context).getEditor().layerCache
                        .setState(0);
            }
            ((InputHost) picker.context).getEditor().invalidate();
        }
    }

    final ColorPickerPopup picker;
    final ColorView[] colorViews;
}
