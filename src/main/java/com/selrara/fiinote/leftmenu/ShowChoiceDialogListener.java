/*
 * Opens a single-choice dialog of template save options for the current note. A pick is handled by
 * ChoiceListener, which reads the type spinner of this listener's panel. With no current note,
 * nothing happens.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ShowChoiceDialogListener implements View.OnClickListener {
  final NoteTypePanel menu;
  final FiiNote note;
  ShowChoiceDialogListener(NoteTypePanel menu, FiiNote note) { this.menu = menu; this.note = note; }
  @Override public void onClick(View v) {
      if (AppSettings.currentNote != null) {
          String[] items = note.getResources().getStringArray(R.array.template_save_options);
          // ChoiceListener only tells row 0 apart from the rest, so removing the last row never
          // shifts the meaning of row 0.
          String[] used = items;
          // Encrypted notes drop the last option
          if (AppSettings.currentNote.encrypted) {
              used = new String[items.length - 1];
              System.arraycopy(items, 0, used, 0, used.length);
          }
          // Passing -1 as the checked item leaves no row preselected. The dialog can be cancelled
          // with Back or by a touch outside it.
          AlertDialog dialog = FileUtils.createDialogBuilder((Context) note).setTitle(R.string.save_template_title).setSingleChoiceItems(used, -1, new ChoiceListener(this)).setCancelable(true).create();
          dialog.setCanceledOnTouchOutside(true);
          dialog.show();
      }
  }
}
