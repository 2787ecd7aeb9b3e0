/*
 * Default neutral-button handler for NameInputDialog; its empty body is superseded once
 * bindButtons attaches ClearNameClickListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NeutralNoOpClickListener implements DialogInterface.OnClickListener {
   final NameInputDialog owner;

   NeutralNoOpClickListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
