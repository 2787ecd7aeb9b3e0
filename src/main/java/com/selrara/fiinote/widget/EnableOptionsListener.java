/*
 * Click handler for the color background option: it enables the invert and transparency controls,
 * unchecks the image and default radios and applies settings.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class EnableOptionsListener implements View.OnClickListener {
   final WidgetConfigure configure;

   EnableOptionsListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      FileUtils.setViewEnabled(this.configure.invertToggle, true);
      FileUtils.setViewEnabled(this.configure.invertRow, true);
      FileUtils.setViewEnabled(this.configure.transparentToggle, true);
      FileUtils.setViewEnabled(this.configure.transparentRow, true);
      // Invert starts selected when the current background color is dark, and transparency starts
      // off. SelectionConfirmListener sets the same defaults after a new color is picked.
      this.configure.invertToggle.setSelected(FileUtils.isDarkColor(this.configure.bgColor));
      this.configure.transparentToggle.setSelected(false);
      this.configure.imageRadio.setChecked(false);
      this.configure.defaultRadio.setChecked(false);
      this.configure.applySettings();
   }
}
