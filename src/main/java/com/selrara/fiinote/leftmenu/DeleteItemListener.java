/*
 * Asks for confirmation before deleting the note type selected in the panel spinner, putting the
 * type's text into the message in place of %s. The user's answer goes to DeleteConfirmListener
 * together with the selected position.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;

final class DeleteItemListener implements View.OnClickListener {
 final NoteTypePanel menu;
 
 final FiiNote note;
 
 DeleteItemListener(NoteTypePanel paramNoteTypePanel, final FiiNote note0) {
   this.menu = paramNoteTypePanel;
   this.note = note0;
 }
 
 @Override
 public final void onClick(View paramView) {
   final int position = this.menu.typeSpinner.getSelectedItemPosition();
   // A position equal to noteTypes.length means no real type is selected, so the click does
   // nothing.
   if (position != this.menu.noteTypes.length) {
     String str = (this.menu.noteTypes[position]).text;
     // A type without a text label shows no dialog and cannot be deleted from here.
     if (str != null) {
       DialogUtils.showChoiceDialog(this.note, R.string.notice_title, this.note.getString(R.string.delete_template_confirm).replace("%s", str), R.string.button_delete, new DeleteConfirmListener(this, position));
     } 
   } 
 }    
}
