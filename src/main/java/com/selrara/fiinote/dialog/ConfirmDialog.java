/*
 * Prompts for a user template name and, through its static helper, creates the template once a
 * name is confirmed. OK goes to ConfirmNameListener, which checks the name against existing
 * titles. Cancel only hides the keyboard. The Template button opens a picker that copies a chosen
 * title into the name field. createTemplate is shared by ConfirmNameListener and
 * RetryConfirmListener, so both paths apply a new template the same way.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.notes.NoteFileHeader;

public final class ConfirmDialog {
    private final AlertDialog dialog;
    
    /**
     * A non-null originalName makes OK rename that template instead of creating one. isNew is
     * passed on as the async flag used when a template is created.
     */
    public ConfirmDialog(FiiNote context, String name, boolean isNew, View.OnClickListener receiver, String originalName) {
        View nameView = ViewInflater.inflate4(context, R.layout.name_confirm_dialog);
        Button templateBtn = (Button) nameView.findViewById(R.id.ftype);
        templateBtn.setText(context.getString(R.string.templates_label)+"...");
        final TextView nameEdit = (TextView) nameView.findViewById(R.id.edit);
        NoteFileHeader[] templates = TemplateStore.getInstance().getUserTemplates();
        String[] templateNames = new String[templates.length];
        // With no user templates the button stays disabled and gets no listener, so the picker
        // cannot open on an empty list.
        if (templateNames.length == 0) {
            templateBtn.setEnabled(false);
        } else {
            for (int c = 0; c < templateNames.length; c++) {
                // Titles keep the order of templates, so a picked index selects the matching
                // header in either array.
                templateNames[c] = templates[c].text;
            }
            templateBtn.setOnClickListener(new TemplatePickerListener(this, context, templateNames, nameEdit, templates));
        }
        // A null name prefills the default template name, passed through the store's uniqueTitle.
        nameEdit.setText(name == null ? TemplateStore.getInstance().uniqueTitle(context.getString(R.string.default_template_name)) : name);
        // Not cancelable, so the back key does not close it; only OK or Cancel does.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.template_title)
                .setView(nameView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new ConfirmNameListener(this, nameEdit, context, originalName, receiver, isNew))
                .setNegativeButton(android.R.string.cancel, new HideKeyboardCancelListener(this, nameEdit)).create();
        dialog.getWindow().setSoftInputMode(5);
    }

    // Creates the template (in the background when async) and calls the listener when it could not be opened.
    static void createTemplate(ConfirmDialog confirmDialog, FiiNote context, String title, boolean async,
            String key, View.OnClickListener listener) {
        // The async path hands creation to a CreateTemplateTask behind a progress dialog and
        // finishes in its onResult. Otherwise the template is created inline and its path applied
        // at once, and a failed apply is ignored when listener is null.
        if (async) {
            new TaskProgressDialog<>(context, R.string.please_wait_label, -1,
                    new CreateTemplateTask(confirmDialog, context, title, key, listener)).show();
        } else if (!NoteDocument.applyDocSettings(context,
                TemplateStore.getInstance().createTemplate(context, title, key, AppSettings.currentNote, async).path,
                false)
                && listener != null) {
            listener.onClick(null);
        }
    }
    
    public final void show() {
        dialog.show();
    }
}
