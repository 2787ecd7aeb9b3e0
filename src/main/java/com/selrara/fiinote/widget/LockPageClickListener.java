/*
 * A tap sets the widget's page to "-1", which WidgetSettings reads as the current page, and then
 * applies the change right away through applySettings.
 */
package com.selrara.fiinote.widget;

import android.view.View;

/**
 * The widget shows the current page.
 */
final class LockPageClickListener implements View.OnClickListener {
   final WidgetConfigure configure;

   LockPageClickListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.settings.note = "-1";
      this.configure.applySettings();
   }
}
