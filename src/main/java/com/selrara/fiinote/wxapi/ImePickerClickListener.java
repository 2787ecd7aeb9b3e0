/*
 * Header click handler whose action depends on the host type: an IME host shows its own soft
 * keyboard, and a keyboard host opens the system input method picker.
 */
package com.selrara.fiinote.wxapi;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ImePickerClickListener implements View.OnClickListener {
    final CursorHandle owner;

    ImePickerClickListener(CursorHandle owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Auto-hide is switched on first; the editor then takes focus and the soft input is
        // requested for it.
        if (owner.host instanceof FiiNoteIME) {
            ((FiiNoteIME) owner.host).setAutoHide(true);
            owner.host.getEditor().requestFocus();
            ((FiiNoteIME) owner.host).inputMethodManager.showSoftInput(owner.host.getEditor(), 0);
        } else if (owner.host instanceof FiiKeyboard) {
            InputMethodManager imm = (InputMethodManager) ((Context) owner.host).getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a manager no picker opens; any other host type does nothing.
            if (imm != null) {
                imm.showInputMethodPicker();
            }
        }
    }
}
