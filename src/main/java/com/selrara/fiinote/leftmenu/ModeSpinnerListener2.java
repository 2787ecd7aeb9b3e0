/*
 * Stores the spinner choice as the alternate-style flag, where position 1 means on. If the editor
 * is in edit mode 2 and its write controller is present and showing, the write pad is invalidated
 * so it redraws in the new style.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ModeSpinnerListener2 implements AdapterView.OnItemSelectedListener {
    final ReadingSettingsPanel panel;
    final FiiNote activity;

    ModeSpinnerListener2(final ReadingSettingsPanel panel, FiiNote fiiNote) {
        this.panel = panel;
        this.activity = fiiNote;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AppSettings.setAlternateStyle(position == 1);
        // The null check guards against a write controller that was never created; a pad that is
        // not showing is left alone.
        if ((this.activity instanceof FiiNote) && this.activity.editMode == 2 && this.activity.editor.writeController != null && this.activity.editor.writeController.isShowing()) {
            this.activity.editor.writeController.writePad.invalidate();
        }
    }

    /**
     * When nothing is selected, the stored style is left unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
