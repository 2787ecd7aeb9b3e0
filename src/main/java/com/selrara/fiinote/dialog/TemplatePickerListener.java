/*
 * Opens a single-choice list of user template titles for ConfirmDialog's Template button, with
 * nothing preselected. The list closes on back key or outside touch. Picking an item is handled by
 * TemplatePickListener, which reads this object's nameEdit and templates.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;

final class TemplatePickerListener implements View.OnClickListener {
    final ConfirmDialog owner;
    final FiiNote context;
    final String[] titles;
    final TextView nameEdit;
    final NoteFileHeader[] templates;
    
    TemplatePickerListener(ConfirmDialog confirmDialog, FiiNote note, String[] titles,
            TextView nameEdit, NoteFileHeader[] templates) {
        this.owner = confirmDialog;
        this.context = note;
        this.titles = titles;
        this.nameEdit = nameEdit;
        this.templates = templates;
    }
    
    @Override
    public final void onClick(View v) {
        // -1 leaves no item checked.
        AlertDialog dialog = FileUtils.newDialogBuilder((Context) context)
                .setSingleChoiceItems(this.titles, -1, new TemplatePickListener(this))
                .setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
