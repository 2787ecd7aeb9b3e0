package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * A dialog button that closes the dialog and then opens the note named query.
 */
final class ConfirmSearchClickListener implements DialogInterface.OnClickListener {
    final EditorIntentHandler owner;
    final String query;

    ConfirmSearchClickListener(EditorIntentHandler owner, String query){
        this.owner = owner;
        this.query = query;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        // The dialog is cancelled before the note opens, so it doesn't stay over it.
        dialog.cancel();
        ((FiiNote) owner.noteBase).loadPage(query, true, true, false);
    }
}
