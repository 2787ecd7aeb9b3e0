/*
 * Click handler for the default background option: it checks the default radio and disables the
 * invert and transparency toggles and their rows.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class ClearOptionsListener implements View.OnClickListener {
   final WidgetConfigure configure;

   ClearOptionsListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      // Unlike DisableOptionsListener, this checks the default radio itself before unchecking the
      // image and color radios and applying settings.
      this.configure.defaultRadio.setChecked(true);
      FileUtils.setViewEnabled(this.configure.invertToggle, false);
      FileUtils.setViewEnabled(this.configure.invertRow, false);
      FileUtils.setViewEnabled(this.configure.transparentToggle, false);
      FileUtils.setViewEnabled(this.configure.transparentRow, false);
      this.configure.imageRadio.setChecked(false);
      this.configure.colorRadio.setChecked(false);
      this.configure.applySettings();
   }
}
