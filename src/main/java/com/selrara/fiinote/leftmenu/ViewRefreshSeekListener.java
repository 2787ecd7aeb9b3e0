/*
 * Sets line spacing from a seek bar and redraws a preview text view on every move. On release it
 * stores the value again and, when a note is present, applies EditorDefaults and redraws the
 * editor.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;

final class ViewRefreshSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ReadingSettingsPanel leftMenu;
  final TextView textView;
  final FiiNote note;

  ViewRefreshSeekListener(ReadingSettingsPanel panel, TextView lineSpacingPreview, FiiNote fiiNote) {
    leftMenu = panel;
    textView = lineSpacingPreview;
    note = fiiNote;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
    textView.invalidate();
    // ReadingSettingsPanel.lineSpacingAt turns the progress into a spacing, which is saved on
    // every move and not only on release.
    AppSettings.setLineSpacing(ReadingSettingsPanel.lineSpacingAt(value));
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    textView.invalidate();
    int value = seekBar.getProgress();
    AppSettings.setLineSpacing(ReadingSettingsPanel.lineSpacingAt(value));
    // A null note fails the instanceof test, so only the setting is saved.
    if (note instanceof FiiNote) {
      EditorDefaults.get().apply();
      note.editor.invalidate();
    }
  }
}
