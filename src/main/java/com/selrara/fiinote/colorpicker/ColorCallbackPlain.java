/*
 * Handles color popup taps without alpha: a tap records the slot and color on the popup and labels
 * it at a fixed alpha. Closing the popup opens the data cache's color picker in mode 5 when slot
 * 16 was chosen.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.ThemePaints;

final class ColorCallbackPlain implements ColorSelectionCallback {
    ColorCallbackPlain(ColorPickerPopup popup, ColorView[] views, ColorView[] views1, TextView view, PopupWindow window) {
        picker = popup;
        paletteViews = views;
        recentViews = views1;
        valueText = view;
        popupWindow = window;
    }

    @Override
    public final void onColorSelected(ColorView view) {
        picker.deselectSlot(paletteViews, recentViews);
        view.setSelected(true);
        picker.selectedSlot = Integer.valueOf((String) view.getTag());
        picker.colorValue = view.getColor();
        // Text mode is cleared and the label is built with a fixed alpha of 255, so this variant
        // never shows the popup's own alpha.
        picker.textMode = false;
        valueText.setText(picker.buildLabel(255, picker.selectedSlot));
    }

    @Override
    public final void onPopupDismissed() {
        popupWindow.dismiss();
        // Slots other than 16, or a context that is not the note editor, only close the window.
        if (picker.selectedSlot == 16 && picker.context instanceof FiiNote) {
            ((FiiNote) picker.context)
                    .dataCache.showColorPicker(
                            5,
                            ThemePaints.defaultColor,
                            255);
        }
    }

    final ColorPickerPopup picker;
    final ColorView[] paletteViews;
    final ColorView[] recentViews;
    final TextView valueText;
    final PopupWindow popupWindow;
}
