package com.selrara.fiinote.widget;

import android.view.View;

/**
 * Row and switch of the transparent option: flips it and applies at once.
 */
final class TransparentClickListener implements View.OnClickListener {
   final WidgetConfigure configure;

   TransparentClickListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.transparentToggle.setSelected(!this.configure.transparentToggle.isSelected());
      this.configure.applySettings();
   }
}
