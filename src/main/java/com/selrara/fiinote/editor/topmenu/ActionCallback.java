/*
 * Dispatches top-menu items by index to the activity held by the MenuScrollView. Indexes 0 and 1
 * show and hide the panel, and 2 clears the undo history. Index 3 either turns the floating text
 * box into a drawn element pasted onto the page, or in mode 4 copies the current selection and
 * pastes it back. Index 4 and every higher index require premium; non-premium users are sent to
 * launchKeyAction instead. Every path returns true.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;

final class ActionCallback implements MenuItemListener {
    /**
     * Shared menu view; every action reaches the activity, editor and note state through its
     * activity field.
     */
    final MenuScrollView scroll;

    ActionCallback(MenuScrollView menuView) {
        scroll = menuView;
    }

    @Override
    public final boolean onItemSelected(int index) {
        if (index == 0) {
            this.scroll.activity.setPanelVisible(true);
        } else if (index == 1) {
            this.scroll.activity.setPanelVisible(false);
        } else if (index == 2) {
            this.scroll.activity.undo.clear();
        } else if (index == 3) {
            FiiNoteBase base = this.scroll.activity;
            // Index 3 does nothing when no note is open.
            if (AppSettings.currentNote != null) {
                if (EditorBlockTypes.isMode1Or2Or7(base.editMode) || (base.editMode == 5 && base.editor.gestureHandler.textBox.getVisibility() == View.VISIBLE)) {
                    // The text box is converted only in mode 5, only when it holds text, and only
                    // when textStyle.canEdit() returns false.
                    if (!base.editor.textStyle.canEdit() && base.editMode == 5 && base.editor.gestureHandler.textBox.getText().length() > 0 && base.editor.gestureHandler != null) {
                        Layer layer = new Layer();
                        DrawElement t = base.editor.gestureHandler.createElement(base, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName);
                        float currentScale = AppSettings.currentNote.scaleFactor(base.viewWidth);
                        // Offsets the element by the scroll position divided by the note scale,
                        // e.g. scrollX 200 at scale 2.0 shifts it by -100 on x, before pasting
                        // with the raw scroll values.
                        t.moveBy(-base.editor.getScrollX() / currentScale, -base.editor.getScrollY() / currentScale);
                        layer.add(t);
                        base.editor.selectionHandler.pasteClipboard(layer, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, base.editor.getScrollX(), base.editor.getScrollY(), true, 1.0f);
                    }
                } else if (base.editMode == 4) {
                    float scale = AppSettings.currentNote.scaleFactor(base.viewWidth);
                    // Copy and paste run back to back with the same note, page and scroll, so the
                    // selection is pasted back onto the page it came from.
                    Layer layer2 = base.editor.selectionHandler.copySelection(AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, scale, base.editor.getScrollX(), base.editor.getScrollY());
                    base.editor.selectionHandler.pasteClipboard(layer2, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, base.editor.getScrollX(), base.editor.getScrollY(), true, 1.0f);
                }
            }
        } else if (index == 4) {
            if (!AppSettings.isPremium(this.scroll.activity)) {
                EditorIntentHandler.launchKeyAction(this.scroll.activity, true);
            } else {
                FiiNoteBase base = this.scroll.activity;
                if (EditorBlockTypes.isMode1Or2Or7(base.editMode) || (base.editMode == 5 && base.editor.gestureHandler.textBox.getVisibility() == View.VISIBLE)) {
                    base.editor.textStyle.clearFormatting();
                } else if (base.editMode == 4) {
                    base.setDrawingMode(false);
                }
            }
        } else if (!AppSettings.isPremium(this.scroll.activity)) {
            EditorIntentHandler.launchKeyAction(this.scroll.activity, true);
        } else {
            FiiNoteBase base = this.scroll.activity;
            if (base.editMode == 4) {
                base.setDrawingMode(true);
            }
        }
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
