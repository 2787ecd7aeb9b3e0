package com.selrara.fiinote.leftmenu;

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
   // A position equal to noteTypes.length has no note type behind it; that row, or a type with a
   // null name, shows no dialog.
   if (position != this.menu.noteTypes.length) {
     String str = (this.menu.noteTypes[position]).text;
     if (str != null) {
       DialogUtils.showChoiceDialog(this.note, 2131296648, this.note.getString(2131296723).replace("%s", str), 2131296786, new DeleteConfirmListener(this, position));
     } 
   } 
 }    
}
