package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Menu actions by index: 0 and 1 show or hide the panel, 2 clears undo history and 3 places
 * content as a layer. Index 4 clears formatting or leaves edit mode, and higher indexes enter edit
 * mode. From 4 up, non-premium users get the key action instead.
 */
final class ActionCallback implements MenuItemListener {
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
            this.scroll.activity.undoManager.clear();
        } else if (index == 3) {
            FiiNoteBase base = this.scroll.activity;
            if (AppSettings.currentNote != null) {
                // Text modes, or mode 5 with its edit field visible.
                if (EditorBlockTypes.isMode1Or2Or7(base.mode) || (base.mode == 5 && base.noteView.editHolder.editText.getVisibility() == 0)) {
                    // The text becomes an element only in mode 5, with non-empty text, an editor
                    // present and the style not editable.
                    if (!base.noteView.textStyle.canEdit() && base.mode == 5 && base.noteView.editHolder.editText.getText().length() > 0 && base.noteView.editHolder.textEditor != null) {
                        Layer layer = new Layer();
                        DrawElement t = base.noteView.editHolder.textEditor.createElement(base, AppSettings.currentNote.rootPath, AppSettings.currentNote.fileName);
                        float currentScale = AppSettings.currentNote.scaleFor(base.zoomLevel);
                        // Converts screen offset to note units: a scroll of 300 at scale 1.5
                        // shifts the element by -200.
                        t.moveBy(-base.noteView.getScrollX() / currentScale, -base.noteView.getScrollY() / currentScale);
                        layer.add(t);
                        base.noteView.canvasController.placeLayer(layer, AppSettings.currentNote.rootPath, AppSettings.currentNote.fileName, base.noteView.getScrollX(), base.noteView.getScrollY(), true, 1.0f);
                    }
                } else if (base.mode == 4) {
                    // Mode 4 builds the layer from the canvas at the current scale.
                    float scale = AppSettings.currentNote.scaleFor(base.zoomLevel);
                    Layer layer2 = base.noteView.canvasController.createLayer(AppSettings.currentNote.rootPath, AppSettings.currentNote.fileName, scale, base.noteView.getScrollX(), base.noteView.getScrollY());
                    base.noteView.canvasController.placeLayer(layer2, AppSettings.currentNote.rootPath, AppSettings.currentNote.fileName, base.noteView.getScrollX(), base.noteView.getScrollY(), true, 1.0f);
                }
            }
        } else if (index == 4) {
            if (!AppSettings.isPremium(this.scroll.activity)) {
                EditorIntentHandler.launchKeyAction(this.scroll.activity, true);
            } else {
                FiiNoteBase base = this.scroll.activity;
                if (EditorBlockTypes.isMode1Or2Or7(base.mode) || (base.mode == 5 && base.noteView.editHolder.editText.getVisibility() == 0)) {
                    base.noteView.textStyle.clearFormatting();
                } else if (base.mode == 4) {
                    base.noteView.canvasController.setEditMode(false);
                }
            }
        } else if (!AppSettings.isPremium(this.scroll.activity)) {
            EditorIntentHandler.launchKeyAction(this.scroll.activity, true);
        } else {
            FiiNoteBase base = this.scroll.activity;
            if (base.mode == 4) {
                base.noteView.canvasController.setEditMode(true);
            }
        }
        return true;
    }

    @Override
    public final void onCancel() {
    }
}
