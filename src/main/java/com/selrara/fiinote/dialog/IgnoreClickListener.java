/*
 * Default positive-button handler for NameInputDialog with an empty body; ConfirmClickListener2
 * handles clicks once bindButtons runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
   final NameInputDialog owner;

   IgnoreClickListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
