/*
 * Adapts FiiKeyboard to EditorHost, forwarding the save checks to the current note and mapping the
 * flag methods onto keyboard fields.
 */
package com.selrara.fiinote.wxapi;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.EditorHost;

final class FiiKeyboardCallback implements EditorHost {
    final FiiKeyboard keyboard;

    FiiKeyboardCallback(FiiKeyboard kb) {
        keyboard = kb;
    }

    /**
     * Only dismisses the panel window, if there is one; nothing is saved here.
     */
    @Override
    public final void autoSave() {
        if(keyboard.panelWindow != null)
            keyboard.panelWindow.dismiss();
    }

    /**
     * Asks the current note whether it needs saving; with no note there is nothing to save.
     */
    @Override
    public final boolean checkLicense(boolean movedCursor) {
        NoteDocument note= AppSettings.currentNote;
        if (note != null) {
            return note.needsSave(movedCursor);
        }
        return false;
    }

    /**
     * Saves the current note through the keyboard; with no note the call counts as successful.
     */
    @Override
    public final boolean checkAndUse(boolean request, boolean deactivating) {
        NoteDocument note= AppSettings.currentNote;
        if (note != null) {
            return note.saveNote(keyboard, request, deactivating, true);
        }
        return true;
    }

    /**
     * Stores into panelOpen, while isModified reads softKeyActive, a separate field.
     */
    @Override
    public final void setModified(boolean open) {
        keyboard.panelOpen = open;
    }

    @Override
    public final boolean isModified() {
        return keyboard.softKeyActive;
    }
}
