/*
 * Default negative-button handler for NameInputDialog with an empty body; CancelNameClickListener
 * takes over clicks once bindButtons runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DismissIgnoreListener implements DialogInterface.OnClickListener {
   final NameInputDialog owner;

   DismissIgnoreListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
