/*
 * Background work for the async path of ConfirmDialog.createTemplate. execute creates the template
 * from the current note with the async flag set, and onResult applies the returned template's
 * document settings. The listener is called only when no template came back or applying it failed.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.notes.NoteFileHeader;

final class CreateTemplateTask implements Task {
    final ConfirmDialog owner;
    final FiiNote context;
    final String name;
    final String key;
    final View.OnClickListener listener;
    
    CreateTemplateTask(ConfirmDialog confirmDialog, FiiNote note,
    		String name, String key, View.OnClickListener receiver) {
        owner = confirmDialog;
        context = note;
        this.name = name;
        this.key = key;
        listener = receiver;
    }
    
    @Override
    public final Object execute() {
        return TemplateStore.getInstance().createTemplate(context, name, key, AppSettings.currentNote, true);
    }
    
    @Override
    public final void onResult(Object result) {
        boolean applied = false;
        NoteFileHeader template = (NoteFileHeader) result;
        if (template != null) {
            applied = NoteDocument.applyDocSettings(context, template.path, false);
        }
        // Same as !applied && listener != null.
        if (!(applied || listener == null)) {
            listener.onClick(null);
        }
    }
}
