package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * A dialog button that closes the dialog and then runs an in-app search for the query.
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
        // The dialog is cancelled before the search starts, so it doesn't stay over the results.
        dialog.cancel();
        ((FiiNote) owner.noteBase).search(query, true, true, false);
    }
}
