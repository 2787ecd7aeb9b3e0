/*
 * Handles taps on color cubes. In mode 4 a tap only opens the text popup, or shows a message when
 * nothing is selected. In other modes, a tap on the already selected cube opens the popup. A tap
 * on another cube selects it instead, records its hue as the recent color and refreshes the
 * category controller. In text modes it also colors the selected text range.
 */
package com.selrara.fiinote.editor.topmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.core.SpanUtils;

final class ColorClickListener implements View.OnClickListener {
    final MenuScrollView scroll;

    ColorClickListener(MenuScrollView menuView) {
        scroll = menuView;
    }

    @Override
    public final void onClick(View v) {
        // Keyboard and message bar are hidden before any branch, including the early returns.
        this.scroll.activity.hideSoftKeyboard(false);
        this.scroll.activity.messageBar.hide();
        if (this.scroll.activity.editMode == 4) {
            if (!this.scroll.activity.editor.selectionHandler.hasSelection()) {
                this.scroll.activity.showMessage(R.string.nothing_selected, 1);
            } else {
                this.scroll.activity.popupMenu.showTextPopup(v, 0.0f, false);
            }
        } else {
            if (this.scroll.activity.editMode == 3) {
                this.scroll.restoreSelection(false);
            }
            ColorCubeView view = (ColorCubeView) v;
            if (this.scroll.selectedCube != null) {
                if (this.scroll.selectedCube == view && this.scroll.selectedCube.isSelected()) {
                    // In mode 5 with the text box hidden, the activity first goes back to
                    // previousMode, so the check below sees the restored mode.
                    if (this.scroll.activity.editMode == 5 && this.scroll.activity.editor.gestureHandler.textBox.getVisibility() != View.VISIBLE) {
                        this.scroll.activity.setMode(this.scroll.activity.previousMode, false);
                    }
                    // The popup's last argument is true only in a text mode whose edit text has a
                    // selection: the text box in mode 5, the editor otherwise.
                    if (!(EditorBlockTypes.isMode1Or2Or7(this.scroll.activity.editMode) || (this.scroll.activity.editMode == 5 && this.scroll.activity.editor.gestureHandler.textBox.getVisibility() == View.VISIBLE)) || !(this.scroll.activity.editMode == 5 ? this.scroll.activity.editor.gestureHandler.textBox : this.scroll.activity.editor).hasSelection()) {
                        this.scroll.activity.popupMenu.showTextPopup(v, 0.0f, false);
                        return;
                    } else {
                        this.scroll.activity.popupMenu.showTextPopup(v, 0.0f, true);
                        return;
                    }
                } else {
                    // A different cube was tapped, so the old one loses its selected state before
                    // the new one takes it.
                    this.scroll.selectedCube.setSelected(false);
                }
            }
            this.scroll.selectedCube = view;
            this.scroll.selectedCube.setSelected(true);
            this.scroll.activity.brushPrefs.setRecentColor(view.getHue());
            this.scroll.activity.editor.categoryController.refresh();
            if (EditorBlockTypes.isMode1Or2Or7(this.scroll.activity.editMode) || (this.scroll.activity.editMode == 5 && this.scroll.activity.editor.gestureHandler.textBox.getVisibility() == View.VISIBLE)) {
                FiiEditText editText = this.scroll.activity.editMode == 5 ? this.scroll.activity.editor.gestureHandler.textBox : this.scroll.activity.editor;
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                // Order the selection bounds: end becomes the lower one, upper the higher one
                int upper;
                if (start > end) {
                    upper = start;
                } else {
                    upper = end;
                    end = start;
                }
                // No selection (-1) or an empty range skips coloring. For example, start 8 and end
                // 3 is ordered to 3..8 and colored, while start 5 and end 5 is skipped.
                if (end >= 0 && end != upper) {
                    // The span color is looked up in brushPrefs by the cube's hue, the same hue
                    // stored as the recent color above.
                    SpanUtils.setColor(this.scroll.activity.spanContext, (FiiSpannableStringBuilder) editText.getText(), end, upper, this.scroll.activity.brushPrefs.getColorAt(view.getHue()));
                    this.scroll.activity.editor.invalidate();
                }
            }
        }
    }
}
