/*
 * Finishes the color picker opened by ExportClickListener3. If a picker is showing, its color is
 * saved and applied with NoteDocument.applyFontSet, together with the note's current font name,
 * style and size; the picker is then released and the controls refreshed. Whether or not a picker
 * was showing, the code returns to the editor_settings_panel with a new LeftMenuPanel4 and returns
 * false.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;

final class ExportCallback implements ViewCallback {
    final ExportClickListener3 click;

    ExportCallback(ExportClickListener3 exportClickListener3) {
        this.click = exportClickListener3;
    }

    @Override
    public final boolean onAction(View view, boolean back) {
        if (this.click.panel.colorPicker != null) {
            this.click.panel.colorPicker.save(false);
            FiiNote activity = this.click.note;
            int mode = this.click.panel.colorPicker.getColor();
            String font = AppSettings.currentNote.getFontName();
            int size = AppSettings.currentNote.getFontSize();
            NoteDocument.applyFontSet(activity, font, mode, AppSettings.currentNote.getFontStyle(), size, false);
            this.click.panel.colorPicker.releaseHueView();
            this.click.panel.refreshControls();
        }
        this.click.note.dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        new LeftMenuPanel4(this.click.note);
        return false;
    }
}
