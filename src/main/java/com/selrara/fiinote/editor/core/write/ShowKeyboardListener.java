/*
 * A repeat action that leaves handwriting for the soft keyboard.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.TouchRepeatAction;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.storage.AppSettings;

final class ShowKeyboardListener implements TouchRepeatAction {

    final WriteController host;

    ShowKeyboardListener(WriteController host) {
        this.host = host;
    }

    @Override
    public final void perform() {
        // Unless editMode is 5 and previousMode fails isMode1Or2Or7, it sets mode 1 and shows the
        // keyboard on the editor, but only if the new editMode passes isMode1.
        if (this.host.activity.editMode != 5 || EditorBlockTypes.isMode1Or2Or7(this.host.activity.previousMode)) {
            this.host.activity.setMode(1, true);
            if (EditorBlockTypes.isMode1(this.host.activity.editMode)) {
                this.host.activity.editor.requestFocus();
                this.host.activity.inputMethodManager.showSoftInput(this.host.activity.editor, 0);
                return;
            }
            return;
        }
        // In the other case it hides both pen panel and write controller, turns handwriting input
        // off, attaches the gesture handler's textBox and opens the keyboard for it.
        this.host.activity.penPanel.hide();
        this.host.activity.editor.writeController.hide();
        AppSettings.setHandwritingInput(false);
        this.host.activity.attachEditText(-1, this.host.activity.editor.gestureHandler.textBox);
        this.host.activity.inputMethodManager.showSoftInput(this.host.activity.editor.gestureHandler.textBox, 0);
    }
}
