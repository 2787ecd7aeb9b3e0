/*
 * Click handler for QrCodeDialog views that passes the stored path unchanged to
 * EditorIntentHandler.openLink with the captured editor; the owner reference is never read.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNoteBase;

final class NoteLinkClickListener implements View.OnClickListener {
   final QrCodeDialog owner;
   final FiiNoteBase note;
   final String path;

   NoteLinkClickListener(QrCodeDialog owner, FiiNoteBase note, String path) {
      this.owner = owner;
      this.note = note;
      this.path = path;
   }

   public final void onClick(View view) {
      EditorIntentHandler.openLink(this.note, this.path);
   }
}
