/*
 * Starts image picking for the note-type panel. It calls togglePanel(true) on the editor's
 * dataCache, then starts the picker with 48 and a filter that lists jpg, png, gif and bmp files.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;

final class ImagePickListener implements View.OnClickListener {
  final NoteTypePanel menu;
  final FiiNote note;
  ImagePickListener(NoteTypePanel menu, FiiNote note) { this.menu = menu; this.note = note; }
  @Override public void onClick(View v) { note.dataCache.togglePanel(true); EditorIntentHandler.startPickerWithType(note, 48, "*.jpg;*.png;*.gif;*.bmp", true, null, null); }
}
