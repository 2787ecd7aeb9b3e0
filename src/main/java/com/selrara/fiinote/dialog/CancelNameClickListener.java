/*
 * Cancel handler for the password dialog: it hides the soft keyboard from the input field first,
 * then dismisses the dialog without confirming.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class CancelNameClickListener implements View.OnClickListener {
   final NameInputDialog owner;

   CancelNameClickListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      FileUtils.hideKeyboard(this.owner.input);
      this.owner.dialog.dismiss();
   }
}
