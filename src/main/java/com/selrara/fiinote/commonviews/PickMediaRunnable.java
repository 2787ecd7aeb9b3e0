/*
 * Runs submenu item 7: the editor starts the picker with request code 60, filtered to audio and
 * video extensions, and the browser opens note link "10".
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;

final class PickMediaRunnable implements Runnable {

    final SubMenuCallback parent;

    PickMediaRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.host.activity instanceof FiiNote) {
            // The filter is one semicolon-separated list of wildcard patterns, the same form the
            // other picker calls use.
            EditorIntentHandler.startPickerWithType(parent.host.activity, 60, "*.mp3;*.mp4;*.m4v;*.mkv;*.3gpp;*.3gp;*.webm;*.ts", true, null, null);
        } else if (parent.host.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.host.activity).openNoteLink("10");
        }
    }
}
