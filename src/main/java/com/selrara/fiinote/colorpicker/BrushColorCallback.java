/*
 * Handles taps and closing for the brush color popup. A tap on a palette or recent view stores the
 * slot and color on the shared ColorPickerPopup, tints the alpha seek bar and rewrites the label.
 * Closing the popup dismisses the window and then acts on the chosen slot. Slot 16 opens another
 * picker, copies a curve's color into the recent colors, or opens the editor's picker, depending
 * on singleMode and the host mode. Slot 15 may hide the pen panel. All selection state lives on
 * the popup, so this callback holds only the references passed to its constructor.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

final class BrushColorCallback implements ColorSelectionCallback {
    BrushColorCallback(ColorPickerPopup popup, ColorView[] views, ColorView[] views1, CustomSeekbar seekbar, TextView view, PopupWindow window, boolean z) {
        picker = popup;
        paletteViews = views;
        recentViews = views1;
        alphaSeekbar = seekbar;
        valueText = view;
        popupWindow = window;
        singleMode = z;
    }

    @Override
    public final void onColorSelected(ColorView view) {
        // Clears the previous selection across both the palette and the recent arrays before the
        // tapped view is marked.
        picker.deselectSlot(paletteViews, recentViews);
        view.setSelected(true);
        // Each ColorView carries its slot number as a String tag, and a tag that is not a number
        // makes Integer.valueOf throw NumberFormatException.
        picker.selectedSlot = Integer.valueOf((String) view.getTag());
        picker.colorValue = view.getColor();
        alphaSeekbar.setColor(picker.colorValue);
        picker.textMode = true;
        // The label combines the popup's current alpha with the new slot, so an alpha set before
        // the tap carries into the text.
        valueText.setText(picker.buildLabel(picker.alphaValue, picker.selectedSlot));
    }

    @Override
    public final void onPopupDismissed() {
        popupWindow.dismiss();
        // The follow-up actions need the note editor activity; from any other context, dismissing
        // the window is the only effect.
        if (picker.context instanceof FiiNote) {
            if (picker.selectedSlot == 16) {
                // In single mode, slot 16 opens the data cache's color picker with mode 1, the
                // theme's default color and alpha 255.
                if (singleMode) {
                    ((FiiNote) picker.context)
                            .dataCache
                            .showColorPicker(
                                    1,
                                    ThemePaints.defaultColor,
                                    255);
                } else {
                    // Mode 4 reads AppSettings.currentNote without a null check, so a document
                    // must be open.
                    if (((InputHost) picker.context).getMode() == 4) {
                        // Zero means no curve was found, so a curve whose color is exactly 0 is
                        // treated the same way and shows the empty-layer message.
                        int color = 0;

                        // Take the color of the first visible curve, looking into groups too
                        search:
                        for (DrawElement element = (DrawElement) AppSettings.currentNote.body.head; element != null; element = (DrawElement) element.next) {
                            if (!element.visible) {
                                continue;
                            }
                            if (element instanceof CurveShape) {
                                color = ((CurveShape) element).color;
                                break;
                            }
                            // Only the group's own visibility is checked; its children are taken
                            // in order whether visible or not.
                            if (element instanceof GroupElement) {
                                GroupElement group = (GroupElement) element;
                                for (DrawElement child : group.children) {
                                    if (child instanceof CurveShape) {
                                        color = ((CurveShape) child).color;
                                        break search;
                                    }
                                }
                            }
                        }

                        if (color == 0) {
                            ((FiiNote) picker.context).showMessage(
                                    R.string.msg_layer_empty, 1);
                        } else {
                            ((InputHost) picker.context)
                                    .getColorPalette()
                                    .setRecentColor(color);
                        }
                    } else {
                        ((InputHost) picker.context).getEditor()
                                .openColorPicker();
                    }
                }
            } else if (picker.selectedSlot == 15) {
                // Slot 15 hides the pen panel only in mode 3 and only outside single mode; in
                // every other case it does nothing.
                if (((InputHost) picker.context).getMode() == 3 && !singleMode) {
                    ((FiiNote) picker.context).penPanel
                            .hide();
                }
            }
        }
    }

    final ColorPickerPopup picker;
    final ColorView[] paletteViews;
    final ColorView[] recentViews;
    final CustomSeekbar alphaSeekbar;
    final TextView valueText;
    final PopupWindow popupWindow;
    /**
     * Chooses the dismissal branch: when true, slot 16 opens the data cache picker and slot 15
     * never hides the pen panel.
     */
    final boolean singleMode;
}
