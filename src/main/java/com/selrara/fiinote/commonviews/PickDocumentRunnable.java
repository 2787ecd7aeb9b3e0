/*
 * Runs submenu item 8: the editor starts the picker with request code 59 and no filter, and the
 * browser opens note link "9". Other hosts get nothing.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;

final class PickDocumentRunnable implements Runnable {

    final SubMenuCallback parent;

    PickDocumentRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.host.activity instanceof FiiNote) {
            EditorIntentHandler.startPickerWithType(parent.host.activity, 59, null, true, null, null);
        } else if (parent.host.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.host.activity).openNoteLink("9");
        }
    }
}
