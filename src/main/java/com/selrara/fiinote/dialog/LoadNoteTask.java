/*
 * Task started from NameInputDialog in BrowserActivity. execute applies the entered text to the
 * dialog's target folder and tags through NoteStorage, and onResult reads the returned String to
 * either close the dialog or report a failure.
 */
package com.selrara.fiinote.dialog;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.loader.PageLoader;

final class LoadNoteTask implements Task {
   final NameInputDialog owner;
   final String query;

   LoadNoteTask(NameInputDialog owner, String query) {
      this.owner = owner;
      this.query = query;
   }

   public final Object execute() {
      return NoteStorage.applyTextToNotes(this.owner.activity, this.owner.target, this.owner.tags, this.query);
   }

   public final void onResult(Object result) {
      String message = (String)result;
      PageLoader.getInstance().clearPages();
      // A null result counts as success: the dialog closes and the browser refreshes.
      if(message == null) {
         this.owner.dialog.dismiss();
         ((BrowserActivity)this.owner.activity).refresh(true, true);
      } else {
         // An empty message becomes null, which hides the status line; any other message is shown
         // after the status label.
         String adjustedMessage = message.length() == 0?null:message;
         this.owner.setStatus(adjustedMessage);
         this.owner.showEmptyError();
      }
   }
}
