/*
 * Callback run when the color picker is confirmed. It copies the picked color into the background
 * color, resets the invert and transparency toggles, and reapplies the settings.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.util.FileUtils;

final class SelectionConfirmListener implements ViewCallback {
   final SelectSourceListener configure;

   SelectionConfirmListener(SelectSourceListener listener) {
      this.configure = listener;
   }

   @Override
   public final boolean onAction(View view, boolean checked) {
      // With no picker present nothing changes, but true is still returned.
      if (this.configure.configure.colorPicker != null) {
         // The picker is saved before its color is read. The hue view is released only after that
         // read.
         this.configure.configure.colorPicker.save(false);
         this.configure.configure.bgColor = this.configure.configure.colorPicker.getColor();
         this.configure.configure.invertToggle.setSelected(FileUtils.isDarkColor(this.configure.configure.bgColor));
         this.configure.configure.transparentToggle.setSelected(false);
         this.configure.configure.colorPicker.releaseHueView();
         WidgetConfigure.applyColorSelection(this.configure.configure);
         this.configure.configure.applySettings();
      }

      return true;
   }
}
