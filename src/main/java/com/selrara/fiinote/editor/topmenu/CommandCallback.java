package com.selrara.fiinote.editor.topmenu;

import com.wallet.univer.R;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Canvas commands by index: 0 selects all, 1 opens a media element or exports, and 2 and 3 bring the
 * selection to the front and send it to the back. Index 4 groups or ungroups it, and higher
 * indexes delete the selection.
 */
final class CommandCallback implements MenuItemListener {
    final MenuScrollView scroll;

    CommandCallback(MenuScrollView menuView) {
        scroll = menuView;
    }

    @Override
    public final boolean onItemSelected(int index) {
        if (index == 0) {
            if (this.scroll.activity.editMode == 4) {
                // After selecting all, if a selection is reported, a snackbar offers to undo it
                // for 5000 ms.
                this.scroll.activity.editor.selectionHandler.selectAll();
                this.scroll.activity.editor.layerCache.setState(0);
                this.scroll.activity.editor.invalidate();
                if (this.scroll.activity.editor.selectionHandler.hasSelection()) {
                    this.scroll.activity.messageBar.show(this.scroll.activity.getString(R.string.undo_message), new ConfirmClickListener2(this), 5000, false);
                }
            } else {
                // Outside mode 4 only a message shows, and the current note must not be null here.
                this.scroll.activity.showMessage(AppSettings.currentNote.layer.background == null ? R.string.no_background_image : R.string.background_image_locked, 1);
            }
        } else if (index == 1) {
            if (this.scroll.activity.editMode == 4 && this.scroll.activity.editor.selectionHandler.hasSelection()) {
                DrawElement element = (DrawElement) AppSettings.currentNote.layer.head;
                int i = 0;
                // Find the first visible media element whose file exists, counting the media elements before it
                for (; element != null; element = (DrawElement) element.next) {
                    if (element instanceof MediaElement) {
                        // On a match, i holds the position among media elements; for example, 2
                        // means two media elements came before it.
                        if (element.visible && ((MediaElement) element).getImagePath() != null
                                && ((MediaElement) element).getWidth() != 0.0f
                                && ((MediaElement) element).resolveFile(AppSettings.currentNote).exists()) {
                            break;
                        }
                        i++;
                    }
                }
                // If the loop ran off the end, element is null and the export below runs instead.
                MediaElement mediaElement = (MediaElement) element;
                if (mediaElement != null) {
                    this.scroll.activity.sectionValues.insertFileWithOptions(mediaElement.resolveFile(AppSettings.currentNote), i, mediaElement.rotation, 44, mediaElement.getLinkUrl(), null, false, false);
                    return true;
                }
            }
            // The export runs through the access check, via the runnable.
            FileUtils.runWithPermission(this.scroll.activity, new ExportRunnable(this), false);
        } else if (index == 2) {
            this.scroll.activity.editor.selectionHandler.bringToFront();
        } else if (index == 3) {
            this.scroll.activity.editor.selectionHandler.sendToBack();
        } else if (index == 4) {
            // Shows the message only when nothing was grouped or ungrouped on a complex layer.
            if (!this.scroll.activity.editor.selectionHandler.toggleGroup() && AppSettings.currentNote.layer.isComplex()) {
                this.scroll.activity.showMessage(this.scroll.activity.getString(R.string.hint_complex_layer), 1);
            }
        } else if (!this.scroll.activity.editor.selectionHandler.hasSelection()) {
            this.scroll.activity.showMessage(R.string.nothing_selected, 1);
        } else {
            this.scroll.activity.editor.selectionHandler.deleteSelection();
        }
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
