/*
 * Sets the auto-scroll rate from a seek bar. Dragging updates the speed label, and releasing
 * stores the value as well. Unless viewMode is 4, a delay from autoScrollDelays is stored; in
 * viewMode 4 a speed from autoScrollSpeeds is stored instead.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.widget.SeekBar;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;

final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ReadingSettingsPanel leftMenu;
  final FiiNote note;

  TextSizeSeekListener(ReadingSettingsPanel readingSettingsPanel, FiiNote fiiNote) {
    leftMenu = readingSettingsPanel;
    note = fiiNote;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    // In viewMode 4 the label index is progress * 2, so progress 3 shows sizeLabels[6]. The label
    // array must be long enough for the bar's maximum in either mode.
    if (AppSettings.from(note).viewMode != 4) {
      leftMenu.sizeValue.setText(note.getString(R.string.speed_format).replace("%s", leftMenu.sizeLabels[value]));
    } else {
      leftMenu.sizeValue.setText(note.getString(R.string.speed_format).replace("%s", leftMenu.sizeLabels[value * 2]));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int value = seekBar.getProgress();
    if (AppSettings.from(note).viewMode != 4) {
      leftMenu.sizeValue.setText(note.getString(R.string.speed_format).replace("%s", leftMenu.sizeLabels[value]));
      // The delay and speed tables are indexed by the plain progress, unlike the doubled label
      // index.
      AppFormats.setAutoScrollDelay(note, ReadingSettingsPanel.autoScrollDelays[value]);
    } else {
      leftMenu.sizeValue.setText(note.getString(R.string.speed_format).replace("%s", leftMenu.sizeLabels[value * 2]));
      AppFormats.setAutoScrollSpeed(note, ReadingSettingsPanel.autoScrollSpeeds[value]);
    }
  }
}
