/*
 * Click handler that resets the widget's size and scale to the defaults for the current widget
 * type. It updates the labels and seek bars on the configure screen, then applies the settings.
 */
package com.selrara.fiinote.widget;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class ApplyDefaultSizeListener implements View.OnClickListener {
   final WidgetConfigure configure;

   ApplyDefaultSizeListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      int widthPx = (int)(WidgetConfigure.baseWidths[this.configure.settings.type] * AppSettings.density);
      // Default height is the type's base height plus its height offset, scaled by density and
      // truncated to whole pixels. For example, a base of 100, an offset of 20 and a density of
      // 2.0 give 240px.
      int heightPx = (int)((WidgetConfigure.baseHeights[this.configure.settings.type] + WidgetConfigure.heightOffsets[this.configure.settings.type]) * AppSettings.density);
      this.configure.widthLabel.setText(this.configure.getString(R.string.widget_width) + ": " + widthPx + "px");
      this.configure.heightLabel.setText(this.configure.getString(R.string.widget_height) + ": " + heightPx + "px");
      // Pixel sizes are turned back into seek bar progress through the configure screen's helpers,
      // so the bars match the labels set above.
      this.configure.widthSeek.setProgress(this.configure.widthProgressFromPx(widthPx));
      this.configure.heightSeek.setProgress(this.configure.heightProgressFromPx(heightPx));
      this.configure.scaleSeek.setProgress(WidgetConfigure.progressFromScale(100));
      this.configure.scaleLabel.setText(this.configure.getString(R.string.widget_scale) + ": 100%");
      // Settings are applied once, at the end, so the new width, height and scale take effect
      // together.
      this.configure.applySettings();
   }
}
