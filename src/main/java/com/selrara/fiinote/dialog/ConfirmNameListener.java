/*
 * Handles OK in the template name prompt. It settles a final title, then does one of three things:
 * renames the template being edited, creates a new one under a random key, or asks before
 * replacing a template that already has that title. Renaming onto another template's title does
 * not ask; it switches to a unique variant of that title.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;

final class ConfirmNameListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;
    final TextView nameEdit;
    final FiiNote context;
    final String originalName;
    final View.OnClickListener listener;
    final boolean async;
    
    ConfirmNameListener(ConfirmDialog confirmDialog, TextView nameEdit, FiiNote note, String originalName,
            View.OnClickListener receiver, boolean isNew) {
        this.owner = confirmDialog;
        this.nameEdit = nameEdit;
        this.context = note;
        this.originalName = originalName;
        this.listener = receiver;
        this.async = isNew;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileUtils.hideKeyboard(nameEdit);
        // A blank entry falls back to a unique default title; any other entry is trimmed and
        // normalized before the lookup.
        String trimmedName = nameEdit.getText().toString().trim();
        if (trimmedName.length() != 0) {
            trimmedName = FileUtils.normalize(trimmedName);
        } else {
            trimmedName = TemplateStore.getInstance().uniqueTitle(context.getString(R.string.default_template_name));
        }
        String existingName = TemplateStore.getInstance().findNameByTitle(trimmedName);
        // Only a rename resolves a clash here; a clash while creating falls through to the replace
        // prompt below.
        if (existingName != null && originalName != null) {
            if (existingName.equals(originalName)) {
                // The title already belongs to the template being renamed, so nothing changes.
                return;
            }
            NoteFileHeader originalTemplate = TemplateStore.getInstance().findTemplate(originalName, null);
            // Also a no-op when the new title differs from the template's current text only in
            // letter case.
            if (originalName.equals(originalTemplate.path) && trimmedName.equalsIgnoreCase(originalTemplate.text)) {
                return;
            }
            // Clearing existingName sends the clash to the rename branch. For example, renaming A
            // to B's title renames A to the uniqueTitle variant of that title instead of
            // prompting.
            existingName = null;
            trimmedName = TemplateStore.getInstance().uniqueTitle(trimmedName);
        }
        if (existingName == null) {
            if (originalName != null) {
                TemplateStore.getInstance().renameTemplate(context, originalName, trimmedName);
                if (listener != null) {
                    listener.onClick(null);
                }
            } else {
                ConfirmDialog.createTemplate(owner, context, trimmedName, async, NoteEntry.randomKey(), listener);
            }
        } else {
            // Creating under a taken title: OK in this prompt creates with the existing template's
            // name as key, through RetryConfirmListener.
            String confirmReplace = context.getString(R.string.template_replace_confirm);
            DialogUtils.showChoiceDialog(context, R.string.notice_title, confirmReplace, 
                    android.R.string.ok, new RetryConfirmListener(this, trimmedName, existingName));
        }
    }
}
