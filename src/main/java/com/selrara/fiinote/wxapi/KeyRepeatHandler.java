/*
 * Repeats the pressed toolbar key: each message does one step and posts the next 80 ms later,
 * about 12 a second, for as long as the host is not finishing.
 */
package com.selrara.fiinote.wxapi;

import android.os.Handler;
import android.os.Message;

final class KeyRepeatHandler extends Handler {
    final HwToolbar toolbar;

    KeyRepeatHandler(HwToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if(!toolbar.host.isFinishing()) {
            // Until longPressed is set, each step also runs the toolbar's click handling.
            if(!toolbar.longPressed) {
                toolbar.onClick();
            }
            // Key 5 types a space, 6 a newline and 7 deletes backward by 1; any other key only
            // repeats the click.
            if(toolbar.pressedIndex==5) {
                toolbar.host.getEditor().categoryController.insertText(" ", false, true);
            } else if(toolbar.pressedIndex==6) {
                toolbar.host.getEditor().categoryController.insertText("\n", false, true);
            } else if(toolbar.pressedIndex==7) {
                toolbar.host.getEditor().categoryController.deleteBackward(1);
            }
            sendMessageDelayed(Message.obtain(this, 2), 80L);
        }
    }
}
