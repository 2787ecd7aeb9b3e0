/*
 * Runs the fallback submenu action for the host activity: the editor calls pickFileWithFlag with
 * flag 4 and false, and the browser opens note link "4".
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class DefaultActionRunnable implements Runnable {

    final SubMenuCallback parent;

    DefaultActionRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Any other host type matches neither check, so nothing happens.
        if (parent.host.activity instanceof FiiNote) {
            ((FiiNote) parent.host.activity).sectionValues.pickFileWithFlag(4, false);
        } else if (parent.host.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.host.activity).openNoteLink("4");
        }
    }
}
