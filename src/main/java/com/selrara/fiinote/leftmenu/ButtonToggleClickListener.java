/*
 * Flips the selected state of the panel's fullscreen icon on each click and stores the new state
 * through AppSettings.setButtonEnabled.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class ButtonToggleClickListener implements View.OnClickListener {
  final ReadingSettingsPanel leftMenu;

  ButtonToggleClickListener(ReadingSettingsPanel readingSettingsPanel) {
    leftMenu = readingSettingsPanel;
  }

  @Override
  public final void onClick(View v) {
    leftMenu.fullscreenIcon.setSelected(!leftMenu.fullscreenIcon.isSelected());
    // The state is read back after the flip, so the stored value matches what the icon shows.
    AppSettings.setButtonEnabled(leftMenu.fullscreenIcon.isSelected());
  }
}
