/*
 * Yes-button handler of the confirm dialog. It shares the parent listener's text through
 * EditorIntentHandler, using the fragment's host as the Context.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.EditorIntentHandler;

/*package*/ final class ConfirmOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditorIntentHandler.shareText((Context) this.parent.owner.host, this.parent.text);

    }

    /*package*/ ConfirmOkListener(ConfirmClickListener listener) {
        super();
        this.parent = listener;
    }

    final ConfirmClickListener parent;
}
