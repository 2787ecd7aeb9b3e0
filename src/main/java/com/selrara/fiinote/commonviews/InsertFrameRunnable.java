/*
 * Runs submenu item 9: the editor calls insertPhoto with 12, false, false, and the browser opens
 * note link "6". Other hosts are ignored; the image item instead passes true as the second
 * argument.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class InsertFrameRunnable implements Runnable {

    final SubMenuCallback parent;

    InsertFrameRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.host.activity instanceof FiiNote) {
            ((FiiNote) parent.host.activity).sectionValues.insertPhoto(12, false, false);
        } else if (parent.host.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.host.activity).openNoteLink("6");
        }
    }
}
