/*
 * Handles taps on pen icons. Tapping the selected icon again opens its popup. Tapping another icon
 * selects it, sets the brush color index from the icon's tag and redraws the editor.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;

final class ItemSelectClickListener implements View.OnClickListener {
    final MenuScrollView scroll;

    ItemSelectClickListener(MenuScrollView menuView) {
        scroll = menuView;
    }

    @Override
    public final void onClick(View v) {
        this.scroll.activity.hideSoftKeyboard(false);
        this.scroll.activity.messageBar.hide();
        // In mode 3 the bottom bar is hidden when there is no pen, or when an icon is selected and
        // the picker's current value is negative.
        if (this.scroll.activity.editMode == 3 && (this.scroll.activity.editor.textRenderer.getPen() == null || (this.scroll.isIconSelected() && ColorRegistry.ColorPickerBinder.current.getValue() < 0.0f))) {
            this.scroll.activity.bottomBar.hide();
        }
        // Captured before setColorIndex so the old and new pen can be compared below.
        ColorItem oldItem = this.scroll.activity.editor.textRenderer.getPen();
        MyImageView view = (MyImageView) v;
        if (this.scroll.selectedIcon != null) {
            if (this.scroll.selectedIcon == view) {
                if (this.scroll.activity.editMode == 5) {
                    this.scroll.activity.setMode(3, true);
                } else {
                    this.scroll.restoreSelection(false);
                }
                this.scroll.activity.popupMenu.showPopup(view, 0.0f);
                return;
            }
            this.scroll.selectedIcon.setSelected(false);
        }
        MenuScrollView.clearLocked(this.scroll);
        this.scroll.selectedIcon = view;
        this.scroll.selectedIcon.setSelected(true);
        // The view tag must be a Number holding the color index.
        this.scroll.activity.brushPrefs.setColorIndex(((Number) view.getTag()).intValue());
        ColorItem item = this.scroll.activity.editor.textRenderer.getPen();
        if (item.type == 75) {
            this.scroll.activity.bottomBar.show();
        }
        if (this.scroll.activity.editMode == 5) {
            this.scroll.activity.setMode(3, true);
        } else if (oldItem == null || (item.colorIndex <= 0) != (oldItem.colorIndex <= 0)) {
            this.scroll.activity.editor.layerCache.setState(0);
        }
        this.scroll.activity.editor.invalidate();
    }
}
