/*
 * Forwards a change in the view mode radio group to ReadingSettingsPanel.applyViewMode. It passes
 * the panel, the note, the three radio buttons and whether the columns option is the one checked.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class RadioModeListener implements RadioGroup.OnCheckedChangeListener {
  final ReadingSettingsPanel leftMenu;
  final FiiNote note;
  final RadioButton firstRadio;
  final RadioButton secondRadio;
  final RadioButton thirdRadio;

  RadioModeListener(ReadingSettingsPanel readingSettingsPanel, FiiNote fiiNote,
      RadioButton modeColumns, RadioButton modePaging, RadioButton modeHybrid) {
    leftMenu = readingSettingsPanel;
    note = fiiNote;
    firstRadio = modeColumns;
    secondRadio = modePaging;
    thirdRadio = modeHybrid;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int selected) {
    // Only the columns id is tested, so any other checked id arrives as false.
    ReadingSettingsPanel.applyViewMode(leftMenu, note, selected == R.id.OptionModeReadingColumns, firstRadio, secondRadio, thirdRadio);
  }
}
