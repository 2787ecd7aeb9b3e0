/*
 * Stores a margin size only when the user releases the seek bar; moves in between store nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.storage.AppSettings;

final class MarginSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ReadingSettingsPanel leftMenu;

  MarginSeekListener(ReadingSettingsPanel readingSettingsPanel) {
    leftMenu = readingSettingsPanel;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int value = seekBar.getProgress();
    // A progress p maps to (p + 1) * 2, so 0 gives 2 and 4 gives 10.
    AppSettings.setMarginSize((value + 1) * 2);
  }
}
