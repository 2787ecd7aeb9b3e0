/*
 * Neutral-button handler for the password dialog: it hides the keyboard, then opens the password
 * notice while the input dialog stays open.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class ClearNameClickListener implements View.OnClickListener {
   final NameInputDialog owner;

   ClearNameClickListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      FileUtils.hideKeyboard(this.owner.input);
      this.owner.showNotice();
   }
}
