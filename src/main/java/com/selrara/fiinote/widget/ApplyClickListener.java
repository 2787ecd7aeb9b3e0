/*
 * A tap on the view this is set on calls confirmAndExit on the WidgetConfigure it was built with.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ApplyClickListener implements View.OnClickListener {
   final WidgetConfigure configure;

   ApplyClickListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.confirmAndExit();
   }
}
