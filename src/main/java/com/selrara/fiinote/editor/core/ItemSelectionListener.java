/*
 * Turns a list popup index into an action on the host. The two indices just below offset pick a
 * file or insert a photo, both with code 51. Index ids.length + offset clears the background to 0
 * and turns bold mode off. Every other index picks a color from ids and sets bold mode from
 * whether that color is dark.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * MenuItemListener for a list popup whose items set the host's theme
 */
final class ItemSelectionListener implements MenuItemListener {
    /**
     * Colors are indexed by i - offset. For example, with offset 2, clicking item 3 uses ids[1].
     */
    final int[] ids;
    /**
     * Index of the first color entry. The entries offset - 2 and offset - 1 are the file and photo
     * actions.
     */
    final int offset;
    final SelectionToolbar owner;

    ItemSelectionListener(SelectionToolbar selectionToolbar, int i, int[] iArr) {
        this.owner = selectionToolbar;
        this.offset = i;
        this.ids = iArr;
    }

    @Override
    public final boolean onItemSelected(int i) {
        if (i == this.offset - 2)
            ((FiiNoteBase) this.owner.host).sectionValues.pickFileWithFlag(51, true);
        else if (i == this.offset - 1)
            ((FiiNoteBase) this.owner.host).sectionValues.insertPhoto(51, true, true);
        else if (i == this.ids.length + this.offset) {
            ((ExtendedInputHost) this.owner.host).setBackgroundColor(0);
            // After the background is reset to 0, bold mode is turned off.
            NoteDocument.applyBoldMode((InputHost) this.owner.host, false, true);
        } else {
            ((ExtendedInputHost) this.owner.host).setBackgroundColor(this.ids[i - this.offset]);
            // The color is read back from the host before the dark test, so the bold-mode flag
            // matches whatever background the host actually holds.
            NoteDocument.applyBoldMode((InputHost) this.owner.host, FileUtils.isDarkColor(((ExtendedInputHost) this.owner.host).getBackgroundColor()), true);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
