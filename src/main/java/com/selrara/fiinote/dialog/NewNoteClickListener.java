/*
 * Button handler from QrCodeDialog that closes that dialog and then looks up the given name
 * through LinkResolver, asking for a password first if the current note is locked.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;

final class NewNoteClickListener implements DialogInterface.OnClickListener {
   final QrCodeDialog owner;
   final String name;

   NewNoteClickListener(QrCodeDialog owner, String name) {
      this.owner = owner;
      this.name = name;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.owner.dialog.cancel();
      // Without a current note, only the cancel above happens.
      if (AppSettings.currentNote != null) {
         if(AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
            (new NameInputDialog(this.owner.activity,null,null,false)).showDialog();
         } else {
            String note = this.name.trim();
            if(note.length() != 0) {
               // The name is trimmed, lower-cased and prefixed, so " Foo " becomes "0_foo" before
               // LinkResolver picks its category and text.
               String fullPath = "0_" + note.toLowerCase();
               int category = LinkResolver.getType(fullPath);
               fullPath       = LinkResolver.getText(category, fullPath);
               LinkResolver.showResults((FiiNote)this.owner.activity, 0, category, fullPath, 0, false);
            }
         }
      }
   }
}
