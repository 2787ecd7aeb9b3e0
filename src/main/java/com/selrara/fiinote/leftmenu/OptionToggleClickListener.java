/*
 * Toggles the selected state of the given image view on each click and saves the result as the
 * show-options setting through AppSettings.setShowOptions.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;

final class OptionToggleClickListener implements View.OnClickListener {
  final ReadingSettingsPanel leftMenu;
  final ImageView toggleView;

  OptionToggleClickListener(ReadingSettingsPanel readingSettingsPanel, ImageView optionImageToggle) {
    leftMenu = readingSettingsPanel;
    toggleView = optionImageToggle;
  }

  @Override
  public final void onClick(View v) {
    toggleView.setSelected(!toggleView.isSelected());
    AppSettings.setShowOptions(toggleView.isSelected());
  }
}
