/*
 * Sets the write pad height from a percentage slider. Dragging updates only the label. Releasing
 * also stores the layout mode and the height. In edit mode 2, with the write controller showing,
 * it then hides and reopens the controller.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.SeekBar;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ReadingSettingsPanel leftMenu;
  final FiiNote note;

  PercentSeekListener(ReadingSettingsPanel readingSettingsPanel, FiiNote fiiNote) {
    leftMenu = readingSettingsPanel;
    note = fiiNote;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    // The label shows progress + 80, so progress 0 reads 80% and progress 20 reads 100%.
    leftMenu.brightnessLabel.setText(note.getString(R.string.line_height) + ": " + (value + 80) + "%");
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int value = seekBar.getProgress();
    leftMenu.brightnessLabel.setText(note.getString(R.string.line_height) + ": " + (value + 80) + "%");
    AppSettings.setLayoutMode(AppSettings.layoutMode);
    // The slider runs from 80% upwards; the page width shrinks as the percentage grows.
    AppSettings.setWritePadHeight(
        (int) (AppSettings.baseLineHeight / (1.0F - AppSettings.from((Context) null).topMarginRatio) * 100.0F / (value + 80)));
    // A null note also fails the instanceof test, so the method then returns after saving.
    if (!(note instanceof FiiNote) || !(note.editMode == 2)) {
      return;
    }
    if (note.editor.writeController == null || !note.editor.writeController.isShowing()) {
      return;
    }
    // Hiding and then opening the write controller shows it again after the height change.
    note.editor.writeController.hide();
    note.editor.writeController.open();
  }
}
