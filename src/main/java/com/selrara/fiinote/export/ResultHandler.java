/*
 * Finishes a keyboard share on the handler's thread: codes 2 and 3 commit msg.obj as text through
 * FiiKeyboard, and any other code treats msg.obj as an image uri for FiiNoteIME.
 */
package com.selrara.fiinote.export;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.wxapi.FiiKeyboard;
import com.selrara.fiinote.wxapi.FiiNoteIME;

final class ResultHandler extends Handler {
    final KeyboardImageExporter owner;

    ResultHandler(KeyboardImageExporter owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 2 || msg.what == 3) {
            if (owner.keyboard instanceof FiiKeyboard) {
                FiiKeyboard keyboard = (FiiKeyboard) owner.keyboard;
                keyboard.commitText((String) msg.obj);
                owner.keyboard.hidePanel();
            }
        } else {
            // A null uri still hides the panel but sets no result; a non-null one becomes the
            // result data with code -1.
            Uri uri = (Uri) msg.obj;
            if (uri != null) {
                Intent intent = new Intent();
                intent.setData(uri);
                FiiNoteIME ime = (FiiNoteIME) owner.keyboard;
                ime.setResult(-1, intent);
            }

            owner.keyboard.hidePanel();
        }
    }
}
