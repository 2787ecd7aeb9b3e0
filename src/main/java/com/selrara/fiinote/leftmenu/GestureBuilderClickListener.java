/*
 * Starts GestureBuilderActivity from the note activity when clicked.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture.GestureBuilderActivity;

final class GestureBuilderClickListener implements View.OnClickListener {
  final ReadingSettingsPanel leftMenu;
  final FiiNote note;

  GestureBuilderClickListener(ReadingSettingsPanel readingSettingsPanel, FiiNote fiiNote) {
    leftMenu = readingSettingsPanel;
    note = fiiNote;
  }

  @Override
  public final void onClick(View v) {
    Intent gestureIntent = new Intent(note, GestureBuilderActivity.class);
    // Any exception from startActivity is caught and ignored, so a launch that fails leaves the
    // screen unchanged.
    try {
      note.startActivity(gestureIntent);
    } catch (Exception e) {
    }
  }
}
