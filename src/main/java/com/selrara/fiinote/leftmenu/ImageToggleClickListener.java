/*
 * Toggles the selected state of the given image view on each click and saves the result as the
 * show-images setting through AppSettings.setShowImages.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;

final class ImageToggleClickListener implements View.OnClickListener {
  final ReadingSettingsPanel leftMenu;
  final ImageView toggleView;

  ImageToggleClickListener(ReadingSettingsPanel readingSettingsPanel, ImageView imageToggle) {
    leftMenu = readingSettingsPanel;
    toggleView = imageToggle;
  }

  @Override
  public final void onClick(View v) {
    toggleView.setSelected(!toggleView.isSelected());
    AppSettings.setShowImages(toggleView.isSelected());
  }
}
