/*
 * Finishes the color picker opened by FileSelectClickListener. A showing picker is saved, its
 * color goes to currentNote.updateStyle, and it is then released and the controls refreshed. Every
 * call ends on the editor_settings_panel with a new LeftMenuPanel4 and returns false.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class FileSelectCallback implements ViewCallback {
    final FileSelectClickListener click;

    FileSelectCallback(FileSelectClickListener fileSelectClickListener) {
        this.click = fileSelectClickListener;
    }

    @Override
    public final boolean onAction(View view, boolean back) {
        if (this.click.panel.colorPicker != null) {
            this.click.panel.colorPicker.save(false);
            FiiNote activity = this.click.note;
            int mode = this.click.panel.colorPicker.getColor();
            // updateStyle reports whether the note changed. Only then is the layer cache reset to
            // state 0 and the editor and top menu redrawn, so an unchanged color causes no redraw.
            if (AppSettings.currentNote.updateStyle(mode)) {
                activity.editor.layerCache.setState(0);
                activity.editor.invalidate();
                activity.topMenu.scrollView.invalidate();
            }
            this.click.panel.colorPicker.releaseHueView();
            this.click.panel.refreshControls();
        }
        this.click.note.dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        new LeftMenuPanel4(this.click.note);
        return false;
    }
}
