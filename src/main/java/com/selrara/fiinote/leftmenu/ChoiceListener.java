/*
 * Handles a pick in the save-template choice dialog built by ShowChoiceDialogListener. It opens a
 * ConfirmDialog for the type selected in the panel's spinner and tells it whether any row other
 * than the first was picked.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.ConfirmDialog;

final class ChoiceListener implements DialogInterface.OnClickListener {
  final ShowChoiceDialogListener parent;
  ChoiceListener(ShowChoiceDialogListener parent) { this.parent = parent; }
  @Override public void onClick(DialogInterface dialog, int which) {
                int position = parent.menu.typeSpinner.getSelectedItemPosition();
                // A position equal to noteTypes.length is past the last type, so no dialog opens
                // and the choice dialog stays up.
                if(position != parent.menu.noteTypes.length)
                {
                  (new ConfirmDialog(parent.note, parent.menu.noteTypes[position].text, which != 0, new DismissListener(this), null)).show();
                  dialog.dismiss();
                }
              }
}
