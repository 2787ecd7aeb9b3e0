/*
 * Handler that drives press-and-hold repeat for toolbar buttons. Each message first checks that
 * toolbarMode is 1, the host is not finishing, and the host is a FiiNote or FiiKeyboard. If any
 * check fails, the message is dropped and repeating stops. Button 2 opens the reading settings
 * panel and does not reschedule. Every other button acts (3 inserts a space, 4 a newline, 5
 * deletes backward) and posts a message with what = 2 that arrives 80 ms later.
 */
package com.selrara.fiinote.editor.core;

import com.wallet.univer.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.leftmenu.ReadingSettingsPanel;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.FiiKeyboard;

/**
 * Handler for simulating long-press key repeat on toolbar buttons
 */
final class KeyRepeatHandler extends Handler {
    final SelectionToolbar owner;

    KeyRepeatHandler(SelectionToolbar selectionToolbar) {
        super();
        this.owner = selectionToolbar;
    }

    /**
     * Handles the repeating key-action message.
     * Executes the action for the currently pressed toolbar button
     * (reading settings, space, new line or deletion) and, except for
     * the settings button, reschedules itself every 80 ms.
     */
    @Override
    public final void handleMessage(Message msg) {
        // The repeat loop ends here: once toolbarMode leaves 1 or the host finishes, no further
        // message is posted.
        if (owner.toolbarMode == 1 && !owner.host.isFinishing() &&
                (owner.host instanceof FiiNote || owner.host instanceof FiiKeyboard)) {
            // onLongPress runs on any message that arrives while longPressHandled is still false.
            if (!owner.longPressHandled)
                owner.onLongPress();
            if (owner.pressedButton == 2) {
                if (owner.host instanceof FiiNote) {
                    ((FiiNote) owner.host).dataCache.showPanel(R.layout.reading_settings_panel, true, true, null);
                    new ReadingSettingsPanel((FiiNote) owner.host);
                }
            } else {
                if (owner.pressedButton == 3)
                    owner.view.categoryController.insertText(" ", false, true);
                else if (owner.pressedButton == 4)
                    owner.view.categoryController.insertText("\n", false, true);
                else if (owner.pressedButton == 5) {
                    // lastChange is cleared before the delete, so the value passed to
                    // showDeleteUndo comes only from this deletion. The top menu's busy flag is
                    // held true only around the deleteBackward call.
                    if (owner.host instanceof FiiNoteBase) {
                        ((FiiNoteBase) owner.host).getEditorMode().lastChange = null;
                        ((FiiNoteBase) owner.host).getTopMenu().busy = true;
                        owner.view.categoryController.deleteBackward(1);
                        ((FiiNoteBase) owner.host).getTopMenu().busy = false;
                        // The second argument is the inverse of the disableCursorFollow setting.
                        // When showDeleteUndo returns true, the view scrolls the selection end
                        // into view.
                        if (((FiiNoteBase) owner.host).getEditor().showDeleteUndo(((FiiNoteBase) owner.host).getEditorMode().lastChange, !AppSettings.get((Context) null).disableCursorFollow))
                            owner.view.bringPointIntoView(owner.view.getSelectionEnd());
                    } else
                        owner.view.categoryController.deleteBackward(1);
                }
                // The 80 ms delay gives about 12 repeats per second while the button stays held.
                sendMessageDelayed(Message.obtain(this, 2), 80);
            }
        }
    }
}
