package com.selrara.fiinote.widget;

import android.view.View;

/**
 * Row and switch of the invert option: flips it and applies at once.
 */
final class InvertClickListener implements View.OnClickListener {
   final WidgetConfigure configure;

   InvertClickListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.invertToggle.setSelected(!this.configure.invertToggle.isSelected());
      this.configure.applySettings();
   }
}
