package com.selrara.fiinote.widget;

import android.view.View;

/**
 * Closes the screen; what was applied so far stays.
 */
final class CancelClickListener implements View.OnClickListener {
   final WidgetConfigure configure;

   CancelClickListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.finish();
   }
}
