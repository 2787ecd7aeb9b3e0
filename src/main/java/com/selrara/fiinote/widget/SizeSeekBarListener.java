/*
 * Seek bar listener for the widget width. While the user drags, it only updates the width label;
 * it applies settings once the touch ends.
 */
package com.selrara.fiinote.widget;

import com.wallet.univer.R;
import android.widget.SeekBar;

final class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final WidgetConfigure configure;

   SizeSeekBarListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Changes made in code through setProgress, such as those from ApplyDefaultSizeListener,
      // arrive with fromUser false and are skipped.
      if (fromUser) {
         int widthPx = this.configure.widthFromProgress(progress);
         this.configure.widthLabel.setText(this.configure.getString(R.string.widget_width) + ": " + widthPx + "px");
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      // Settings are applied only on release, not on every progress step.
      this.configure.applySettings();
   }
}
