/*
 * Click handler that disables the invert and transparency toggles and rows and unchecks the image
 * and color radios, without touching the default radio.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class DisableOptionsListener implements View.OnClickListener {
   final WidgetConfigure configure;

   DisableOptionsListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      FileUtils.setViewEnabled(this.configure.invertToggle, false);
      FileUtils.setViewEnabled(this.configure.invertRow, false);
      FileUtils.setViewEnabled(this.configure.transparentToggle, false);
      FileUtils.setViewEnabled(this.configure.transparentRow, false);
      this.configure.imageRadio.setChecked(false);
      this.configure.colorRadio.setChecked(false);
      // Applied last, so the saved configuration reflects the disabled options.
      this.configure.applySettings();
   }
}
