/*
 * Runs calc pad timing on the handler's thread: message 2 repeats a backward delete every 80 ms,
 * and any other message clears the pressed flag of the key whose index is in arg1 and redraws that
 * key. Once the host activity is finishing, every message is ignored.
 */
package com.selrara.fiinote.editor.core.calc;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.editor.FiiNote;

final class CalcPadHandler extends Handler {

    final CalcPadView pad;

    CalcPadHandler(CalcPadView pad) {
        this.pad = pad;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (((Activity) this.pad.host).isFinishing()) {
            return;
        }
        // The repeat posts itself again at the end, so it keeps deleting until something removes
        // message 2 from this handler.
        if (msg.what == 2) {
            this.pad.onRepeatTick();
            ((FiiNote) this.pad.host).editor.badgeController.pendingResult = null;
            this.pad.host.getEditorMode().grouping = true;
            ((FiiNote) this.pad.host).editor.categoryController.deleteBackward(1);
            this.pad.host.getEditorMode().grouping = false;
            ((FiiNote) this.pad.host).editor.badgeController.showResult(((FiiNote) this.pad.host).editor.badgeController.pendingResult);
            sendMessageDelayed(Message.obtain(this, 2), 80L);
            return;
        }
        // An arg1 of -1 carries no key, so nothing is reset or redrawn.
        int id = msg.arg1;
        if (id != -1) {
            this.pad.pressed[id] = false;
            if (this.pad.keyBounds[id] != null && !this.pad.keyBounds[id].isEmpty()) {
                // Casting truncates the float edges, so right and bottom get 1 added to keep the
                // key's last pixel column and row inside the redrawn area.
                this.pad.invalidate((int) this.pad.keyBounds[id].left, (int) this.pad.keyBounds[id].top, ((int) this.pad.keyBounds[id].right) + 1, ((int) this.pad.keyBounds[id].bottom) + 1);
            }
        }
    }
}
